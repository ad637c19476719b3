/*
 * Binds a list of AlbumModel entries to RecyclerView rows, each showing a cover image, the album
 * name, a file count and a checked or unchecked icon. The adapter inflates a row layout, and the
 * view holder looks up its child views once. onBindViewHolder then fills them from the album at
 * the bound position. A tap on a row goes through the holder to the listener set with
 * setOnAlbumClickListener, which receives the album and its position. The albums list is read
 * directly on every bind, count and click, so any change to it needs a matching notify call to
 * show.
 */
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

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {

    public Context context;
    /**
     * Held by reference and read directly by getItemCount and by every bind and click, so it must
     * be non-null.
     */
    public List<AlbumModel> albums;
    /**
     * Stays null until setOnAlbumClickListener is called, and taps are dropped while it is null.
     */
    public OnAlbumClickListener clickListener = null;

    public AlbumAdapter(Context context, List<AlbumModel> albums) {
        this.context = context;
        this.albums = albums;
    }

    @NonNull
    @Override
    public AlbumViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(context);
        return new AlbumViewHolder(inflater.inflate(R.layout.adapter_list_album, parent, false));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull AlbumViewHolder holder, int position) {
        AlbumModel album = albums.get(position);

        // A new set of options is built on every bind. centerCrop fills the target view, the error
        // drawable shows while loading, and DiskCacheStrategy.ALL caches both the source and the
        // transformed image on disk.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.ic_file_error_media)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(false);

        List<FileItemMedia> files = album.getFiles();

        // The first file's path is the cover source. A null or empty list shows the error
        // drawable and a count of 0.
        if (files != null && files.size() > 0) {
            Glide.with(context).load(files.get(0).getPath())
                    .apply(options)
                    .into(holder.albumImage);
            // The count is the list size as text, so an album with 12 files shows "12".
            holder.fileCountText.setText(files.size() + "");
        } else {
            Glide.with(context).load(Integer.valueOf(R.drawable.ic_file_error_media))
                    .apply(options)
                    .into(holder.albumImage);
            holder.fileCountText.setText("0");
        }

        holder.albumNameText.setText(album.getName());
        boolean checked = album.isChecked();
        // The checked flag only chooses between the two icons, so a change to it shows only after
        // this row is bound again.
        holder.checkImage.setImageResource(checked ? R.drawable.ic_checked_media : R.drawable.ic_uncheck_media);
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }


    /**
     * This is an inner class so that onClick can read the adapter's albums list and clickListener.
     */
    public class AlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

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

            // The whole row is the tap target, not just the image.
            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            // This is the holder's position in the adapter at tap time, and the album passed to
            // the listener is looked up from albums by it.
            int position = getBindingAdapterPosition();
            if (clickListener != null) {
                Log.d("qqqqqqqqqqqqqqq", "22222222222");
                clickListener.onAlbumClick(albums.get(position), position);
            }
        }
    }

    /**
     * Returns this, so the call can be chained after the constructor.
     */
    public AlbumAdapter setOnAlbumClickListener(OnAlbumClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    public interface OnAlbumClickListener {
        void onAlbumClick(AlbumModel album, int position);
    }
}
