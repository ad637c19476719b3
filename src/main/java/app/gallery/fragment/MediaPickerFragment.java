/*
 * Shows a three-column grid of media files for one album at a time, with a panel listing every
 * album to switch between. On view creation it binds views, hands the adapter the shared
 * mediaItems list and starts a background task that stores the loaded albums in
 * MediaPickerActivity's static albums field. When that task finishes, it fills the grid with the
 * first album and builds the album list. The selection lives in MediaPickerActivity.selectedFiles,
 * which drives the counter and accept icon here, and both the accept and single-select paths end
 * through the activity's finishWithResult.
 */
package app.gallery.fragment;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.adapter.AlbumAdapter;
import app.gallery.adapter.FileAdapter;
import app.gallery.base.BaseFragment;
import app.gallery.model.AlbumModel;
import app.gallery.util.MediaUtils;

import com.garlabex.mygallery.bean.FileItemMedia;
import com.garlabex.mygallery.ui.activity.MediaPickerActivity;

import app.gallery.picker.res.DrawableRes;
import app.gallery.picker.res.IdRes;
import app.gallery.picker.res.LayoutRes;
import app.gallery.picker.res.StringRes;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class MediaPickerFragment extends BaseFragment implements FileAdapter.OnFileActionListener {

    public ImageView closeButton, acceptButton;
    public TextView albumNameView, selectedCountView;
    public ProgressBar progressBar;
    public RecyclerView mediaList;
    public FileAdapter mediaAdapter;
    /**
     * One list instance shared with mediaAdapter; it is cleared and refilled in place, never
     * replaced, so the adapter keeps pointing at the data it draws.
     */
    public List<FileItemMedia> mediaItems = new ArrayList<>();
    public View hideAlbumLayout, showAlbumLayout, albumView;
    public RecyclerView albumList;
    public AlbumAdapter albumAdapter;
    /**
     * Index into MediaPickerActivity.albums of the album shown in the grid; set to 0 when loading
     * finishes and changed on each album switch.
     */
    public int albumIndex = 0;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.fragment_media_picker, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound first, because the click listeners are attached to the fields
        // bindViews fills.
        bindViews(view);
        setupClickListeners();
    }

    private void bindViews(final View view) {
        closeButton = view.findViewById(IdRes.imgClose);
        acceptButton = view.findViewById(IdRes.imgAccept);
        albumNameView = view.findViewById(IdRes.tvAlbum);
        selectedCountView = view.findViewById(IdRes.tvSelected);
        progressBar = view.findViewById(IdRes.progressBar);
        mediaList = view.findViewById(IdRes.recyclerView);
        // The adapter starts with mediaItems still empty; the grid only gets content once
        // LoadAlbumsTask completes.
        mediaAdapter = new FileAdapter(activity, mediaItems).setOnFileActionListener(this);
        mediaList.setLayoutManager(new GridLayoutManager(activity, 3));
        mediaList.setAdapter(mediaAdapter);

        hideAlbumLayout = view.findViewById(IdRes.layoutHideAlbum);
        showAlbumLayout = view.findViewById(IdRes.layoutShowAlbum);
        albumView = view.findViewById(IdRes.viewAlbum);
        albumList = view.findViewById(IdRes.rvAlbum);

        // Runs before albums load so the counter and accept icon already show any earlier
        // selection; it returns without change if the activity's selection list is null.
        updateSelectionCount();
        // The thread pool executor keeps this load from queueing behind other AsyncTasks on the
        // default serial executor.
        new LoadAlbumsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void setupClickListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MediaPickerActivity) activity).finishWithResult();
            }
        });

        showAlbumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAlbumPanelVisible(true);
            }
        });

        hideAlbumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAlbumPanelVisible(false);
            }
        });
    }

    /**
     * Shows or hides the album panel and its hide control together; showAlbumLayout is left
     * visible in both cases.
     */
    private void setAlbumPanelVisible(boolean show) {
        if (show) {
            hideAlbumLayout.setVisibility(View.VISIBLE);
            albumView.setVisibility(View.VISIBLE);
        } else {
            hideAlbumLayout.setVisibility(View.GONE);
            albumView.setVisibility(View.GONE);
        }
    }

    /**
     * The label is the localized selected text plus the count in brackets, e.g. three selected
     * files end in " (3)"; a count of 0 switches the accept button to its empty-state icon.
     */
    @SuppressLint("SetTextI18n")
    private void updateSelectionCount() {
        if (MediaPickerActivity.selectedFiles == null) return;

        int count = MediaPickerActivity.selectedFiles.size();
        selectedCountView.setText(activity.getString(StringRes.media_selected) + " (" + count + ")");

        if (count == 0) {
            acceptButton.setImageResource(DrawableRes.ic_accept_none_media);
        } else {
            acceptButton.setImageResource(DrawableRes.ic_accept_media);
        }
    }

    /**
     * Non-static inner task so it can touch the fragment's views and albumIndex; it also acts as
     * the album click listener once the album list is built.
     */
    @SuppressLint("StaticFieldLeak")
    public class LoadAlbumsTask extends AsyncTask<Void, Void, Void> implements AlbumAdapter.OnAlbumClickListener {

        @Override
        public Void doInBackground(Void... voids) {
            // Runs off the main thread and writes straight into the static list that
            // PreviewFragment later reads by index.
            MediaPickerActivity.albums = MediaUtils.loadAlbums(activity);
            return null;
        }

        @Override
        public void onPreExecute() {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPostExecute(Void aVoid) {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }

            // Always opens on the first album; get(0) needs loadAlbums to have returned at least
            // one album.
            albumIndex = 0;
            albumNameView.setText(MediaPickerActivity.albums.get(albumIndex).getName());
            mediaItems.clear();
            mediaItems.addAll(MediaPickerActivity.albums.get(albumIndex).getFiles());
            mediaAdapter.notifyDataSetChanged();

            // The album adapter is only created here, after loading, so album clicks cannot arrive
            // before the albums exist.
            albumAdapter = new AlbumAdapter(activity, MediaPickerActivity.albums).setOnAlbumClickListener(this);
            albumList.setLayoutManager(new LinearLayoutManager(activity));
            albumList.setAdapter(albumAdapter);
        }

        @Override
        public void onAlbumClick(AlbumModel albumModel, int position) {
            // A position outside the list just closes the panel and leaves the shown album as it
            // is.
            if (position < 0 || position >= MediaPickerActivity.albums.size()) {
                setAlbumPanelVisible(false);
                return;
            }

            // Clicking the album already shown only closes the panel
            if (albumModel.isChecked()) {
                setAlbumPanelVisible(false);
                return;
            }

            // albumIndex still holds the old album here, so the checked flag moves from old to new
            // before albumIndex is updated; switching from 0 to 2 unchecks album 0, checks album
            // 2, redraws rows 2 and 0, then sets albumIndex to 2.
            MediaPickerActivity.albums.get(albumIndex).setChecked(false);
            MediaPickerActivity.albums.get(position).setChecked(true);
            albumAdapter.notifyItemChanged(position);
            albumAdapter.notifyItemChanged(albumIndex);

            albumIndex = position;
            albumNameView.setText(albumModel.getName());
            // Refills the shared list in place so the existing grid adapter shows the new album's
            // files.
            mediaItems.clear();
            mediaItems.addAll(MediaPickerActivity.albums.get(position).getFiles());
            mediaAdapter.notifyDataSetChanged();
            setAlbumPanelVisible(false);
        }
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onFileItemClick(FileItemMedia item, int position) {
        updateSelectionCount();
    }

    @Override
    public void onFileItemSelect(FileItemMedia item, int position) {
        MediaPickerActivity.selectedFiles.clear();
        MediaPickerActivity.selectedFiles.add(item);
        ((MediaPickerActivity) activity).finishWithResult();
    }

    /**
     * Redraws the grid and counter after the shared selection has changed outside this fragment.
     */
    public void refresh() {
        mediaAdapter.notifyDataSetChanged();
        updateSelectionCount();
    }
}
