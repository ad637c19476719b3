/*
 * Binds a list of FileItemMedia entries to grid cells that show a thumbnail, a play icon and
 * duration for videos, and a selection overlay with a check icon. The adapter inflates the cell,
 * the holder caches its views, and onBindViewHolder sets visibility and images from the file's
 * media type and selected flag. A tap passes through the holder's onClick to the
 * OnFileActionListener as onFileItemSelect, with the file and its position. The selected flag is
 * read only at bind time, so a change to it shows after the cell is bound again.
 */
package app.gallery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.gallery.media.R;
import app.gallery.util.FormatUtils;

import com.garlabex.mygallery.bean.FileItemMedia;
import com.garlabex.mygallery.ui.activity.MediaPickerActivity;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class FileAdapter extends RecyclerView.Adapter<FileAdapter.FileViewHolder> {

    /**
     * Stays null until setOnFileActionListener is called, and taps are ignored while it is null.
     */
    public OnFileActionListener listener = null;
    public Context context;
    /**
     * Held by reference and read on every bind, count and click, so it must be non-null.
     */
    public List<FileItemMedia> files;

    public FileAdapter(Context context, List<FileItemMedia> files) {
        this.context = context;
        this.files = files;
    }


    @NonNull
    @Override
    public FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return new FileViewHolder(inflater.inflate(R.layout.adapter_list_file, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FileViewHolder holder, int position) {
        FileItemMedia file = files.get(position);
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.ic_file_error_media)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(false);

        // media type 2 is a video: show the play icon and duration
        int type = file.getMediaType();
        // The play icon and the duration text both hide for any type other than MEDIA_TYPE_VIDEO,
        // and GONE also frees their space in the cell.
        holder.playVideoImage.setVisibility(type == MediaPickerActivity.MEDIA_TYPE_VIDEO ? View.VISIBLE : View.GONE);
        holder.durationText.setVisibility(type == MediaPickerActivity.MEDIA_TYPE_VIDEO ? View.VISIBLE : View.GONE);

        boolean selected = file.isSelected();
        holder.selectedView.setVisibility(selected ? View.VISIBLE : View.GONE);
        holder.checkImage.setVisibility(View.VISIBLE);
        // The check icon takes its drawable from the selected flag here, and its final visibility
        // is set after the image load below.
        holder.checkImage.setImageResource(selected ? R.drawable.ic_checked_media : R.drawable.ic_uncheck_media);




        // The file's path is the image source, loaded with the options built above.
        Glide.with(context).load(file.getPath())
                .apply(options)
                .into(holder.photoImage);

        // The duration text is set for every file but stays hidden unless the file is a video.
        holder.durationText.setText(FormatUtils.formatDuration(file.getDuration()));

        // This last visibility write overrides the earlier VISIBLE, so the check icon shows only
        // on selected files.
        holder.checkImage.setVisibility(selected ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    /**
     * This is an inner class so that onClick can reach the adapter's files list and listener.
     */
    public class FileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public View parentView;
        public View selectedView;
        public TextView selectedCountText;
        public TextView durationText;
        public ImageView photoImage;
        public ImageView checkImage;
        public ImageView playVideoImage;

        public FileViewHolder(View itemView) {
            super(itemView);

            parentView = itemView.findViewById(R.id.parentAdapter);
            selectedView = itemView.findViewById(R.id.viewSelected);
            selectedCountText = itemView.findViewById(R.id.tvNumFileSelected);
            durationText = itemView.findViewById(R.id.tvDurationVideo);
            photoImage = itemView.findViewById(R.id.imgPhoto);
            checkImage = itemView.findViewById(R.id.imgCheck);
            playVideoImage = itemView.findViewById(R.id.imgPlayVideo);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getBindingAdapterPosition();
            // Negative positions (the grid is being refreshed) are ignored.
            if (position < 0) {
                return;
            }
            // The file is read from files at the holder's current adapter position.
            FileItemMedia file = files.get(position);

            if (listener != null){
                listener.onFileItemSelect(file, position);
            }
        }
    }

    /**
     * Returns this, so the call can be chained after the constructor.
     */
    public FileAdapter setOnFileActionListener(OnFileActionListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Callbacks for cell actions; the holder's tap handler calls onFileItemSelect.
     */
    public interface OnFileActionListener {
        void onFileItemClick(FileItemMedia file, int position);

        void onFileItemSelect(FileItemMedia file, int position);


    }
}
