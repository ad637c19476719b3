/*
 * Shows the device's photos or videos, chosen by an integer argument, as a list in which the user
 * can tick items, tick or clear all of them, and share or delete the ticked ones. Loading and
 * deleting run on AsyncTasks: load tasks query MediaUtils on a background thread, then refill
 * photoItems or videoItems on the main thread and reset the counter and select-all label.
 * Selection lives in each item's selected flag, which the adapter click callbacks,
 * toggleSelectAll, shareSelected and deleteSelected all read or write. nextClickSelectsAll has to
 * be kept in step with those flags by every path that changes them. A confirmed delete runs a
 * delete task whose completion starts a fresh load and posts a message to MainActivity.handler.
 */
package app.camera.filter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.ui.BaseFragment;
import app.effects.catalog.AdShareUtils;
import app.effects.catalog.MediaUtils;
import app.effects.catalog.UriPathUtils;
import app.strings.CommonUtils;
import app.video.gallery.PhotoAdapter;
import app.video.gallery.VideoListAdapter;

import com.garlabex.videoeffects.bean.PhotoItem;
import com.garlabex.videoeffects.bean.VideoItem;
import com.garlabex.videoeffects.ui.activity.MainActivity;
import com.garlabex.videomaker.effects.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MultiSelectFragment
        extends BaseFragment
        implements PhotoAdapter.OnPhotoActionListener, VideoListAdapter.OnVideoActionListener {

    /**
     * Bundle key under which newInstance stores the type and onCreate reads it back.
     */
    public static final String ARG_SEARCH_TYPE = "SEARCH_TYPE";
    // true while the next click on the select-all view selects every item
    public boolean nextClickSelectsAll = true;
    public ImageView backButton;
    public View deleteButton;
    // 1 shows photos, anything else shows videos
    public int searchType = 0;
    public ProgressBar progressBar;
    public PhotoAdapter photoAdapter;
    public VideoListAdapter videoAdapter;
    public RecyclerView recyclerView;
    /**
     * selectedCountView shows "Select files (n)", and emptyView is shown when a load returns no
     * items.
     */
    public TextView emptyView,selectedCountView,selectAllView;
    public View progressLayout;
    public View shareButton;

    /**
     * These lists are handed to the adapters when they are created, and the load tasks clear and
     * refill them in place rather than reassigning the fields.
     */
    public List<PhotoItem> photoItems = new ArrayList<>();
    public List<VideoItem> videoItems = new ArrayList<>();

    /**
     * Factory that stores the type in the arguments so it comes back on recreation. For example,
     * newInstance(1) gives a photo list and any other value gives a video list.
     */
    public static MultiSelectFragment newInstance(int type) {
        MultiSelectFragment fragment = new MultiSelectFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SEARCH_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, searchType keeps its default of 0, which takes the video branch
        // everywhere.
        if (getArguments() != null) {
            searchType = getArguments().getInt(ARG_SEARCH_TYPE);

        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it, because the fragment framework adds the
        // returned view to the container itself.
        return inflater.inflate(R.layout.fragment_multil_select, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first, because bindClicks sets listeners on the views it looks up.
        initViews(view);
        bindClicks();

    }


    private void initViews(View view) {

        FrameLayout frameLayout=view.findViewById(R.id.admobBanner);
        // Places a banner ad into the admobBanner frame.
        AdShareUtils.showBannerAd(activity, frameLayout);
        backButton = view.findViewById(R.id.imgHideMultil);
        selectedCountView = view.findViewById(R.id.tvSelectedFile);
        selectAllView = view.findViewById(R.id.tvSelectAll);
        emptyView = view.findViewById(R.id.tvNoDataMultil);
        progressBar = view.findViewById(R.id.progressMultil);
        shareButton = view.findViewById(R.id.layoutShareMultil);
        deleteButton = view.findViewById(R.id.layoutDeleteMultil);
        progressLayout = view.findViewById(R.id.layoutProgress);
        recyclerView = view.findViewById(R.id.rvMultil);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));


        // Only the adapter matching searchType is created and the other field stays null. Every
        // later branch tests searchType the same way, so only the created adapter is touched.
        if (searchType == 1) {
            photoAdapter = new PhotoAdapter(activity, photoItems,3).setListener(this);
            recyclerView.setAdapter(photoAdapter);

        } else {
            videoAdapter = new VideoListAdapter(activity,videoItems,3).setListener(this);
            recyclerView.setAdapter(videoAdapter);
        }
        // nextClickSelectsAll starts true, so the label reads "Select all". It stays hidden until a load
        // finishes.
        selectAllView.setText(nextClickSelectsAll ? "Select all" : "Deselect all");
        selectAllView.setVisibility(View.GONE);

        // Loading starts only after the adapter is attached, so the load's onPostExecute has an
        // adapter to notify.
        loadMedia();
    }

    /**
     * THREAD_POOL_EXECUTOR lets this first load run alongside other AsyncTasks instead of waiting
     * in the default serial queue. The reloads after a delete use plain execute().
     */
    public void loadMedia() {
        if (searchType == 1) {
            new PhotoLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else {
            new VideoLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @SuppressLint("SetTextI18n")
    private void toggleSelectAll() {
        if (nextClickSelectsAll) {
            if (searchType == 1) {
                for (int i = 0; i < photoItems.size(); i++) {
                    photoItems.get(i).selected= true;

                }
                photoAdapter.notifyDataSetChanged();
                selectedCountView.setText(CommonUtils.newBuilder("Select files (").append(photoItems.size()).append(")").toString());
            } else {
                for (int i = 0; i < videoItems.size(); i++) {
                    videoItems.get(i).selected = true;

                }
                videoAdapter.notifyDataSetChanged();
                selectedCountView.setText(CommonUtils.newBuilder("Select files (").append(videoItems.size()).append(")").toString());
            }
            selectAllView.setText("Deselect all");
        } else {
            if (searchType == 1) {
                for (int i = 0; i < photoItems.size(); i++) {
                    photoItems.get(i).selected= false;

                }
                photoAdapter.notifyDataSetChanged();
            } else {
                for (int i = 0; i < videoItems.size(); i++) {
                    videoItems.get(i).selected = false;

                }
                videoAdapter.notifyDataSetChanged();
            }
            selectAllView.setText("Select all");
            selectedCountView.setText("Select files (0)");
        }
        // The flag is flipped only after the label has been set, so the label always describes
        // what the next click will do.
        nextClickSelectsAll = !nextClickSelectsAll;
    }

    /**
     * Copies the selected items into a new list, so the delete task works from its own list even
     * after a later load clears the shared one.
     */
    private void deleteSelected() {
        if (searchType == 1) {
            ArrayList<PhotoItem> selectedPhotoItems = new ArrayList<>();
            for (int i = 0; i < photoItems.size(); i++) {
                if (photoItems.get(i).selected) {
                    selectedPhotoItems.add(photoItems.get(i));
                }
            }
            // An empty selection only shows a toast, and no dialog is opened.
            if (selectedPhotoItems.size() == 0) {
                CommonUtils.showToast(activity, R.string.no_file_selected, activity, Toast.LENGTH_SHORT);
            } else {
                confirmDeletePhotos(selectedPhotoItems);
            }
        } else {
            List<VideoItem> selectedVideoItems = new ArrayList<>();
            for (int i = 0; i < videoItems.size(); i++) {
                if (videoItems.get(i).selected) {
                    selectedVideoItems.add(videoItems.get(i));
                }
            }
            if (selectedVideoItems.size() == 0) {
                CommonUtils.showToast(activity, R.string.no_file_selected, activity, Toast.LENGTH_SHORT);
            } else {
                confirmDeleteVideos(selectedVideoItems);
            }
        }
    }


    private void confirmDeletePhotos(List<PhotoItem> photos) {
        // Builds a title-less confirmation dialog. Cancel only dismisses it, while OK starts the
        // delete task and then dismisses.
        Dialog deleteDialog = new Dialog(activity);

        deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        deleteDialog.setContentView(R.layout.dialog_delete_question);

        TextView tvDeleteQuestion = deleteDialog.findViewById(R.id.tvDeleteQuestion);
        tvDeleteQuestion.setText(activity.getString(R.string.delete_list_file_question));

        TextView tvCancel = deleteDialog.findViewById(R.id.deleteCancel);
        TextView tvOk = deleteDialog.findViewById(R.id.deleteOK);

        tvCancel.setOnClickListener((v) -> deleteDialog.dismiss());

        tvOk.setOnClickListener((v) -> {
            // The delete task's onPreExecute runs at once on the main thread, so the progress
            // overlay appears as the dialog closes.
            new PhotoDeleteTask(photos).execute();
            deleteDialog.dismiss();
        });

        Window dialogWindow = deleteDialog.getWindow();
        if (null != dialogWindow) {
            WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
            // The window animation is set on the window attributes before show() so that it
            // applies when the dialog appears.
            layoutParams.windowAnimations = R.style.PauseDialogAnimation;
        }

        deleteDialog.show();
    }


    /**
     * Same dialog as confirmDeletePhotos, but OK runs VideoDeleteTask on the given videos.
     */
    private void confirmDeleteVideos(List<VideoItem> videos) {
        Dialog deleteDialog = new Dialog(activity);

        deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        deleteDialog.setContentView(R.layout.dialog_delete_question);

        TextView tvDeleteQuestion = deleteDialog.findViewById(R.id.tvDeleteQuestion);
        tvDeleteQuestion.setText(activity.getString(R.string.delete_list_file_question));

        TextView tvCancel = deleteDialog.findViewById(R.id.deleteCancel);
        TextView tvOk = deleteDialog.findViewById(R.id.deleteOK);

        tvCancel.setOnClickListener((v) -> deleteDialog.dismiss());

        tvOk.setOnClickListener((v) -> {
            new VideoDeleteTask(videos).execute();
            deleteDialog.dismiss();
        });

        Window dialogWindow = deleteDialog.getWindow();
        if (null != dialogWindow) {
            WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
            layoutParams.windowAnimations = R.style.PauseDialogAnimation;
        }

        deleteDialog.show();
    }


    /**
     * Builds one file Uri per selected item, in list order, through UriPathUtils.getFileUri, then
     * picks the share call by count. For example, two selected items go to shareUriList, and a
     * single one goes to shareMedia.
     */
    private void shareSelected() {
        ArrayList<Uri> uriArrayList = new ArrayList<>();
        if (searchType == 1) {
            for (int i = 0; i < photoItems.size(); i++) {
                if (photoItems.get(i).selected) {
                    uriArrayList.add(UriPathUtils.getFileUri(activity, new File(photoItems.get(i).getPath())));
                }
            }
        } else {
            for (int i = 0; i < videoItems.size(); i++) {
                if (videoItems.get(i).selected) {
                    uriArrayList.add(UriPathUtils.getFileUri(activity, new File(videoItems.get(i).getPath())));
                }
            }
        }
        if (uriArrayList.size() == 0) {
            CommonUtils.showToast(activity, R.string.no_file_selected, activity, Toast.LENGTH_SHORT);

        } else if (uriArrayList.size() == 1) {

            // The last argument is true for every searchType but 1, the photo type.
            MediaUtils.shareMedia(activity, uriArrayList.get(0), searchType != 1);
        } else {
            MediaUtils.shareUriList(activity, uriArrayList, searchType != 1);
        }
    }

    private void bindClicks() {
        // The back arrow delegates to the activity's back handling.
        backButton.setOnClickListener((v) -> activity.onBackPressed());
        selectAllView.setOnClickListener((v) -> toggleSelectAll());
        shareButton.setOnClickListener((v) -> shareSelected());
        deleteButton.setOnClickListener((v) -> deleteSelected());
    }

    /**
     * Inner class, so it reaches the fragment's views, its activity and its load tasks.
     */
    @SuppressLint("StaticFieldLeak")
    public class PhotoDeleteTask extends AsyncTask<Void, Void, Void> {
        /**
         * The list built by deleteSelected, not the shared photoItems list.
         */
        public List<PhotoItem> photos;
        /**
         * Once any delete returns false this stays true, because each result is OR-ed in.
         */
        public boolean failed;

        public PhotoDeleteTask(List<PhotoItem> photoItemList) {
            this.photos = photoItemList;
        }

        @Override
        public Void doInBackground(Void... voidArr) {
            // Paths whose file no longer exists are skipped and do not count as failures.
            // scanMedia runs after each delete attempt, whether or not it succeeded. For example,
            // with three files where only the second delete fails, failed ends true and the single
            // toast reports cannot_delete_file even though two files are gone.
            for (int i = 0; i < photos.size(); i++) {
                String filePath = photos.get(i).getPath();
                File file = new File(filePath);
                if (file.exists()) {
                    failed |= !file.delete();
                    MediaUtils.scanMedia(activity, new String[]{filePath});
                }
            }
            return null;
        }

        @Override
        public void onPreExecute() {
            // The overlay stays up for the whole delete, until onPostExecute hides it.
            progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPostExecute(Void result) {
            progressLayout.setVisibility(View.GONE);
            // Reloading rebuilds photoItems so deleted entries disappear. The load's onPostExecute
            // also resets the counter and nextClickSelectsAll.
            new PhotoLoadTask().execute();
            // One toast covers the whole batch, chosen by the accumulated failed flag.
            Toast.makeText(activity, activity.getString(failed ? R.string.cannot_delete_file : R.string.delete_success), Toast.LENGTH_SHORT).show();
            // The handler is a static field on MainActivity and may be null, hence the check.
            // Photo deletes send message 1 and video deletes send message 2.
            Handler handler = MainActivity.handler;
            if (handler != null) {
                handler.sendEmptyMessage(1);
            }
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onPhotoClick(PhotoItem photoItem, int position) {
        photoItem.selected = !photoItem.selected;
        photoAdapter.notifyItemChanged(position);
        int photoCount = 0;
        for (int i = 0; i < photoItems.size(); i++) {
            if (photoItems.get(i).selected) {
                photoCount++;
            }

        }
        selectedCountView.setText("Select files (" + photoCount + ")");
        // When everything is selected, the next select-all click must clear all items, so
        // nextClickSelectsAll becomes false.
        if (photoCount == photoItems.size()) {
            nextClickSelectsAll = false;
            selectAllView.setText(activity.getString(R.string.deselect_all));
            selectAllView.setText("Deselect all");
        } else {
            nextClickSelectsAll = true;
            selectAllView.setText("Select all");
        }
    }

    /**
     * The rename, delete and long-click callbacks from both listener interfaces are left empty, so
     * this screen acts only on plain clicks.
     */
    @Override
    public void onPhotoDeleted(PhotoItem photoItem) {

    }

    @Override
    public void onPhotoLongClick(PhotoItem photoItem, int position) {

    }

    @Override
    public void onVideoDeleted(VideoItem videoItem) {

    }

    @Override
    public void onPhotoRenamed(PhotoItem photoItem) {

    }

    @Override
    public void onVideoRenamed(VideoItem videoItem) {

    }

    @Override
    public void onVideoLongClicked(VideoItem videoItem, int position) {

    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onVideoClicked(VideoItem videoItem, int position) {
        videoItem.selected = !videoItem.selected;
        videoAdapter.notifyItemChanged(position);
        int videoCount = 0;
        for (int i = 0; i < videoItems.size(); i++) {
            if (videoItems.get(i).selected) {
                videoCount++;
            }
        }
        selectedCountView.setText("Select files (" + videoCount + ")");
        // Reaching the full size means every video is selected, so the next select-all click must
        // clear them.
        if (videoCount == videoItems.size()) {
            nextClickSelectsAll = false;
            selectAllView.setText("Deselect all");
        } else {
            nextClickSelectsAll = true;
            selectAllView.setText("Select all");
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class VideoDeleteTask extends AsyncTask<Void, Void, Void> {
        public List<VideoItem> videos;
        public boolean failed;

        public VideoDeleteTask(List<VideoItem> videoItemList) {
            this.videos = videoItemList;
        }

        @Override
        public Void doInBackground(Void... voidArr) {
            for (int i = 0; i < videos.size(); i++) {
                String filePath = videos.get(i).getPath();
                File file = new File(filePath);
                if (file.exists()) {
                    // A false result from delete marks the batch as failed, but the loop still
                    // goes on to the remaining files.
                    failed |= !file.delete();
                    MediaUtils.scanMedia(activity, new String[]{filePath});
                }
            }
            return null;
        }

        @Override
        public void onPreExecute() {
            progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPostExecute(Void result) {
            progressLayout.setVisibility(View.GONE);
            // The reload rebuilds videoItems without the deleted entries and resets the counter
            // and flag.
            new VideoLoadTask().execute();
            Toast.makeText(activity, activity.getString(failed ? R.string.cannot_delete_file : R.string.delete_success), Toast.LENGTH_SHORT).show();
            Handler handler = MainActivity.handler;
            if (handler != null) {
                // Message 2 is sent after video deletes, where photo deletes send 1.
                handler.sendEmptyMessage(2);
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class VideoLoadTask extends AsyncTask<Void, Void, List<VideoItem>> {
        public VideoLoadTask() {
        }

        @Override
        public List<VideoItem> doInBackground(Void... voidArr) {
            return MediaUtils.getVideoItems(activity);
        }

        @Override
        public void onPreExecute() {
            // The null check keeps this callback from failing if it runs when the progress bar has
            // not been assigned.
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onPostExecute(List<VideoItem> loadedVideos) {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            // Clearing and refilling keeps videoItems the same list object that was handed to the
            // adapter.
            videoItems.clear();
            videoItems.addAll(loadedVideos);
            // An empty result shows emptyView and hides the select-all control, since there is
            // nothing to select.
            if (videoItems != null && videoItems.size() > 0) {
                emptyView.setVisibility(View.GONE);
                selectAllView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                selectAllView.setVisibility(View.GONE);
            }
            videoAdapter.notifyDataSetChanged();
            // Counter, flag and label return to the unselected state, whatever was selected before
            // the load.
            selectedCountView.setText("Select files (0)");
            nextClickSelectsAll = true;
            selectAllView.setText("Select all");
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class PhotoLoadTask extends AsyncTask<Void, Void, List<PhotoItem>> {

        @Override
        public List<PhotoItem> doInBackground(Void... params) {
            return MediaUtils.getPhotoItems(activity);
        }

        @Override
        public void onPreExecute() {
            // Shows the spinner while the photo query runs. onPostExecute hides it again.
            progressBar.setVisibility(View.VISIBLE);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onPostExecute(List<PhotoItem> loadedPhotos) {
            super.onPostExecute(loadedPhotos);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            // Clearing and refilling keeps photoItems the same list object that was handed to
            // photoAdapter.
            photoItems.clear();
            photoItems.addAll(loadedPhotos);
            // An empty result shows emptyView and hides the select-all control.
            if (photoItems != null && photoItems.size() > 0) {
                emptyView.setVisibility(View.GONE);
                selectAllView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                selectAllView.setVisibility(View.GONE);
            }
            photoAdapter.notifyDataSetChanged();
            // Counter, flag and label are reset here, which is what the delete task relies on
            // after it starts this load.
            selectedCountView.setText("Select files (0)");
            nextClickSelectsAll = true;
            selectAllView.setText("Select all");
        }
    }


}
