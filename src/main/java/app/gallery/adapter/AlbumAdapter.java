package app.gallery.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.gallery.media.R;
import app.gallery.model.AlbumModel;

import com.garlabex.mygallery.bean.FileItemMedia;

import g.b.h0;

import i.d.a.q.p.j_2;
import i.d.a.u.h_2;

import java.util.List;

/**
 * Adapter over the album list, which it holds by reference, so changes made elsewhere show up in
 * later binds.
 */
public class AlbumAdapter extends RecyclerView.g_2<AlbumAdapter.AlbumViewHolder> {

    public Context context;
    public List<AlbumModel> albums;
    public OnAlbumClickListener clickListener = null;

    public AlbumAdapter(Context context, List<AlbumModel> albums) {
        this.context = context;
        this.albums = albums;
    }

    @h0
    @Override
    public AlbumViewHolder b(@h0 ViewGroup parent, int viewType) {

        // Inflated against parent without attaching, so the row gets the parent's layout params,
        // and RecyclerView adds the row itself.
        LayoutInflater inflater = LayoutInflater.from(context);
        return new AlbumViewHolder(inflater.inflate(R.layout.adapter_list_album, parent, false));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void b(@h0 AlbumViewHolder holder, int position) {
        AlbumModel album = albums.get(position);

        h_2 options = new h_2()
                .f()
                .b(R.drawable.ic_file_error_media)
                .a(j_2.a_3)
                .b(false);

        List<FileItemMedia> files = album.getFiles();

        // The first file's display name is the cover source. A null or empty list shows the error
        // drawable and a count of 0.
        if (files != null && files.size() > 0) {
            i.d.a.b.e(context).a(files.get(0).getDisplayName())
                    .a(options)
                    .a(holder.albumImage);
            // Appending "" turns the count into text; an int alone would be read as a string
            // resource id.
            holder.fileCountText.setText(files.size() + "");
        } else {
            i.d.a.b.e(context).a(Integer.valueOf(R.drawable.ic_file_error_media))
                    .a(options)
                    .a(holder.albumImage);
            holder.fileCountText.setText("0");
        }

        // Name and check image are set on every bind because reused holders still show the
        // previous row's values.
        holder.albumNameText.setText(album.getName());
        boolean checked = album.isChecked();
        holder.checkImage.setImageResource(checked ? R.drawable.ic_checked_media : R.drawable.ic_uncheck_media);
    }

    @Override
    public int b() {
        return albums.size();
    }


    public class AlbumViewHolder extends RecyclerView.d0 implements View.OnClickListener {

        public ImageView albumImage;
        public ImageView checkImage;
        public TextView albumNameText;
        public TextView fileCountText;

        public AlbumViewHolder(View itemView) {
            super(itemView);

            albumImage = itemView.findViewById(R.id.imgAbum);
            checkImage = itemView.findViewById(R.id.imgCheckAlbum);
            albumNameText = itemView.findViewById(R.id.tvAlbumName);
            fileCountText = itemView.findViewById(R.id.tvNumFileOfAlbum);

            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            int position = f();
            // Without a listener the click is ignored and the list is not read.
            if (clickListener != null) {
                Log.d("qqqqqqqqqqqqqqq", "22222222222");
                clickListener.onAlbumClick(albums.get(position), position);
            }
        }
    }

    /**
     * Returns this for chaining; passing null stops click callbacks.
     */
    public AlbumAdapter setOnAlbumClickListener(OnAlbumClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    public interface OnAlbumClickListener {
        void onAlbumClick(AlbumModel album, int position);
    }
}
