/*
 * Lets the user search, browse, share and delete either photos or videos on the device, with the
 * kind fixed by the search type passed to newInstance. On view creation the fragment builds one
 * adapter, loads the full media list on a background task, and reapplies the current query
 * whenever the list loads or the text changes. A long click switches the shared static mode flag
 * from search to multi-select, where clicks toggle the items' selected flags. Share and delete
 * read those flags from the full list, and a finished delete reloads the list and posts a message
 * to MainActivity's handler.
 */
package app.camera.filter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garlabex.videoeffects.bean.PhotoItem;
import com.garlabex.videoeffects.bean.VideoItem;
import com.garlabex.videoeffects.ui.activity.MainActivity;
import com.garlabex.videomaker.effects.R;

import app.core.ui.BaseFragment;
import app.strings.CommonUtils;
import app.video.gallery.PhotoAdapter;
import app.video.gallery.VideoListAdapter;
import app.effects.catalog.UriPathUtils;
import app.effects.catalog.MediaUtils;
import app.effects.catalog.KeyboardUtils;
import app.effects.catalog.AdShareUtils;
import app.ads.InterstitialManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends BaseFragment implements PhotoAdapter.OnPhotoActionListener, VideoListAdapter.OnVideoActionListener, View.OnClickListener {
    /**
     * Argument key under which newInstance stores the search type and onCreate reads it back.
     */
    public static final String SEARCH_TYPE_KEY = "SEARCH_TYPE";

    public ImageView imgHide;

    public ImageView imgCancel;

    public EditText edtSearch;

    public ProgressBar progressSearch;

    public TextView tvNoData;

    public RecyclerView rvSearch;

    public View layoutSearch;

    public View layoutMultiSelect;

    public PhotoAdapter photoAdapter;

    public VideoListAdapter videoAdapter;

    public View layoutProgress;

    public ImageView imgShare;

    public ImageView imgDelete;

    /**
     * Full lists filled by the load tasks; selection flags are read from these, not from the
     * filtered lists.
     */
    public List<PhotoItem> photoItems = new ArrayList<>();

    public List<VideoItem> videoItems = new ArrayList<>();

    /**
     * Last query typed, kept so a reload can reapply it instead of showing everything again.
     */
    public String searchText = "";

    /**
     * Filtered results handed to the adapters; they hold the same item objects as the full lists,
     * so a selected flag set through either list shows in both.
     */
    public List<VideoItem> filteredVideos = new ArrayList<>();

    public List<PhotoItem> filteredPhotos = new ArrayList<>();

    /* 1 searches photos, any other value searches videos */
    public int searchType = 0;

    /* True while the search bar is shown, false while items are being multi-selected */
    public static boolean isSearchMode = true;

    /**
     * Use this factory rather than the constructor, since onCreate reads the search type only from
     * the arguments bundle.
     */
    public static SearchFragment newInstance(int searchType) {
        SearchFragment searchFragment = new SearchFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(SEARCH_TYPE_KEY, searchType);
        searchFragment.setArguments(bundle);
        return searchFragment;
    }

    /**
     * Loads every photo off the main thread and then refreshes the list; as an inner class it
     * reaches the fragment's views and lists directly.
     */
    @SuppressLint({"StaticFieldLeak"})
    public class LoadPhotosTask extends AsyncTask<Void, Void, List<PhotoItem>> {
        public LoadPhotosTask() {
        }

        @Override
        public void onPreExecute() {
            SearchFragment.this.progressSearch.setVisibility(View.VISIBLE);
        }

        @Override
        public List<PhotoItem> doInBackground(Void... voidArr) {
            // Runs on a worker thread, so it must not touch any view.
            return MediaUtils.getPhotoItems(SearchFragment.this.activity);
        }

        // Replaces the full list in place so the adapter's reference stays valid, then filters
        // with searchText; loading with query "cat" leaves only names containing "cat" shown.
        @Override
        public void onPostExecute(List<PhotoItem> list) {
            super.onPostExecute(list);
            if (SearchFragment.this.progressSearch != null) {
                SearchFragment.this.progressSearch.setVisibility(View.GONE);
            }
            SearchFragment.this.photoItems.clear();
            SearchFragment.this.photoItems.addAll(list);
            if (SearchFragment.this.photoItems == null || SearchFragment.this.photoItems.size() <= 0) {
                SearchFragment.this.tvNoData.setVisibility(View.VISIBLE);
            } else {
                SearchFragment.this.tvNoData.setVisibility(View.GONE);
            }
            SearchFragment.this.photoAdapter.notifyDataSetChanged();
            SearchFragment.this.filterPhotos(SearchFragment.this.searchText);
        }
    }

    /**
     * Video counterpart of LoadPhotosTask, with the same order of list replacement and
     * refiltering.
     */
    @SuppressLint({"StaticFieldLeak"})
    public class LoadVideosTask extends AsyncTask<Void, Void, List<VideoItem>> {
        public LoadVideosTask() {
        }

        @Override
        public void onPreExecute() {
            if (SearchFragment.this.progressSearch != null) {
                SearchFragment.this.progressSearch.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public List<VideoItem> doInBackground(Void... voidArr) {
            return MediaUtils.getVideoItems(SearchFragment.this.activity);
        }

        @Override
        public void onPostExecute(List<VideoItem> list) {
            if (SearchFragment.this.progressSearch != null) {
                SearchFragment.this.progressSearch.setVisibility(View.GONE);
            }
            SearchFragment.this.videoItems.clear();
            SearchFragment.this.videoItems.addAll(list);
            if (SearchFragment.this.videoItems == null || SearchFragment.this.videoItems.size() <= 0) {
                SearchFragment.this.tvNoData.setVisibility(View.VISIBLE);
            } else {
                SearchFragment.this.tvNoData.setVisibility(View.GONE);
            }
            SearchFragment.this.videoAdapter.notifyDataSetChanged();
            SearchFragment.this.filterVideos(SearchFragment.this.searchText);
        }
    }

    /**
     * Case-insensitive substring match on the title; an empty query matches every item, and query
     * "EA" keeps "beach.mp4" but drops "sun.mp4".
     */
    private void filterVideos(String query) {
        this.filteredVideos.clear();
        for (VideoItem videoItem : this.videoItems) {
            if (videoItem.getTitle().toLowerCase().contains(query.toLowerCase())) {
                this.filteredVideos.add(videoItem);
            }
        }
        // The no-data label reflects the filtered count, overriding whatever the load task set.
        if (this.filteredVideos.size() <= 0) {
            this.tvNoData.setVisibility(View.VISIBLE);
        } else {
            this.tvNoData.setVisibility(View.GONE);
        }
        this.videoAdapter.setVideoItems(this.filteredVideos);
    }

    /**
     * Same matching as filterVideos but on the photo name, feeding the photo adapter.
     */
    private void filterPhotos(String query) {
        this.filteredPhotos.clear();
        for (PhotoItem photoItem : this.photoItems) {
            if (photoItem.getName().toLowerCase().contains(query.toLowerCase())) {
                this.filteredPhotos.add(photoItem);
            }
        }
        if (this.filteredPhotos.size() <= 0) {
            this.tvNoData.setVisibility(View.VISIBLE);
        } else {
            this.tvNoData.setVisibility(View.GONE);
        }
        this.photoAdapter.setPhotos(this.filteredPhotos);
    }

    /**
     * Wires the four buttons to onClick and the search box to live filtering; it needs initViews
     * to have bound the fields first.
     */
    @SuppressLint({"ClickableViewAccessibility"})
    private void setListeners() {
        this.imgHide.setOnClickListener(this);
        this.imgCancel.setOnClickListener(this);
        this.imgShare.setOnClickListener(this);
        this.imgDelete.setOnClickListener(this);
        this.edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            // Filters on every edit, so typing "a" then "ab" runs two full passes over the loaded
            // list.
            @Override
            public void afterTextChanged(Editable editable) {
                // Stored before filtering so a later reload keeps the same query.
                SearchFragment.this.searchText = editable.toString();
                if (SearchFragment.this.searchType == 1) {
                    SearchFragment.this.filterPhotos(editable.toString());
                } else {
                    SearchFragment.this.filterVideos(editable.toString());
                }
            }
        });
        // The IME search key reruns the same filter; other editor actions return false and are
        // left to the default handling.
        this.edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                    return false;
                }
                if (SearchFragment.this.searchType == 1) {
                    SearchFragment.this.filterPhotos("" + SearchFragment.this.edtSearch.getText().toString());
                } else {
                    SearchFragment.this.filterVideos("" + SearchFragment.this.edtSearch.getText().toString());
                }
                return true;
            }
        });
        // Hides the keyboard when the list is touched; returning false lets the list still scroll
        // and pass on clicks.
        this.rvSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                SearchFragment.this.hideKeyboard();
                return false;
            }
        });
    }

    /**
     * Hides the keyboard before stopping so it does not stay open over the next screen.
     */
    @Override
    public void onStop() {
        hideKeyboard();
        super.onStop();
    }

    /**
     * The InputMethodManager needs the search box's window token; clearing focus also stops the
     * box from reopening the keyboard.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(this.edtSearch.getWindowToken(), 0);
        }
        this.edtSearch.clearFocus();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_search, viewGroup, false);
    }

    /**
     * Without arguments searchType stays 0, which counts as videos.
     */
    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        if (getArguments() != null) {
            this.searchType = getArguments().getInt(SEARCH_TYPE_KEY);
        }
    }

    /**
     * initViews must run before setListeners, since the listeners are attached to the fields it
     * binds.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        initViews(view);
        setListeners();
    }

    /**
     * Binds the views, shows the banner, starts in search mode, creates only the adapter for the
     * current type and starts the first load.
     */
    private void initViews(View view) {
        FrameLayout frameLayout = view.findViewById(R.id.admobBanner);
        AdShareUtils.showBannerAd(this.activity, frameLayout);
        this.imgHide = view.findViewById(R.id.imgHideSearch);
        this.imgCancel = view.findViewById(R.id.imgCancelSearch);
        this.edtSearch = view.findViewById(R.id.edtSearch);
        this.progressSearch = view.findViewById(R.id.progressSearch);
        this.tvNoData = view.findViewById(R.id.tvNoDataSearch);
        this.rvSearch = view.findViewById(R.id.rvSearch);
        this.layoutSearch = view.findViewById(R.id.layoutSearch);
        this.layoutMultiSelect = view.findViewById(R.id.layoutMultilSearch);
        this.imgShare = view.findViewById(R.id.imgShareSearch);
        this.imgDelete = view.findViewById(R.id.imgDeleteSearch);
        this.layoutProgress = view.findViewById(R.id.layoutProgressSearch);
        // The mode flag is static and shared by every instance, so it is reset here to start each
        // new view in search mode.
        isSearchMode = true;
        updateLayoutVisibility();
        this.rvSearch.setLayoutManager(new LinearLayoutManager(this.activity));
        // Only one adapter is built; the adapter for the other type stays null, so every later
        // branch on searchType must match this one.
        if (this.searchType == 1) {
            this.photoAdapter = new PhotoAdapter(this.activity, this.photoItems, 2).setListener(this);
            this.rvSearch.setAdapter(this.photoAdapter);
        } else {
            this.videoAdapter = new VideoListAdapter(this.activity, this.videoItems, 2).setListener(this);
            this.rvSearch.setAdapter(this.videoAdapter);
        }
        loadData();
        KeyboardUtils.showKeyboard(this.activity, this.edtSearch);
    }

    /**
     * Picks the load task by type and runs it on the thread-pool executor so it can run alongside
     * other tasks.
     */
    public void loadData() {
        if (this.searchType == 1) {
            new LoadPhotosTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            new LoadVideosTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    /**
     * In search mode a click opens the photo; in select mode it flips that item's selected flag
     * and redraws just that row.
     */
    @Override
    public void onPhotoClick(PhotoItem photoItem, int position) {
        if (isSearchMode) {
            hideKeyboard();
            InterstitialManager.refreshWithInterval(20);
            ((MainActivity) this.activity).addFragment(DisplayPhotoFragment.newInstance(photoItem.getPath(), photoItem.getName()));
            return;
        }
        photoItem.selected = !photoItem.selected;
        this.photoAdapter.notifyItemChanged(position);
    }

    /**
     * The first long click enters select mode and swaps the search bar for the share and delete
     * bar; later long clicks only hide the keyboard.
     */
    @Override
    public void onPhotoLongClick(PhotoItem photoItem, int position) {
        hideKeyboard();
        if (isSearchMode) {
            isSearchMode = false;
            updateLayoutVisibility();
            this.photoAdapter.setSelectMode(true);
        }
    }

    /**
     * Reloads to drop the removed item, then sends message 1 on MainActivity's handler when that
     * handler exists.
     */
    @Override
    public void onPhotoDeleted(PhotoItem photoItem) {
        loadData();
        Handler handler = MainActivity.handler;
        if (handler != null) {
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * A rename reloads too, so the new name is matched against the current query.
     */
    @Override
    public void onPhotoRenamed(PhotoItem photoItem) {
        loadData();
        Handler handler = MainActivity.handler;
        if (handler != null) {
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Asks for confirmation before deleting the given videos; cancel only dismisses the dialog.
     */
    private void showDeleteVideosDialog(final List<VideoItem> list) {
        final Dialog dialog = new Dialog(this.activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_delete_question);
        ((TextView) dialog.findViewById(R.id.tvDeleteQuestion)).setText(this.activity.getString(R.string.delete_list_file_question));
        TextView cancelText = dialog.findViewById(R.id.deleteCancel);
        TextView okText = dialog.findViewById(R.id.deleteOK);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The delete task starts only after OK and then owns the list given here.
                new DeleteVideosTask(list).execute(new Void[0]);
                dialog.dismiss();
            }
        });
        Window window = dialog.getWindow();
        if (window != null) {
            window.getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        }
        dialog.show();
    }

    /**
     * Shows exactly one of the search bar and the multi-select bar, chosen by the static mode
     * flag.
     */
    private void updateLayoutVisibility() {
        if (isSearchMode) {
            this.layoutSearch.setVisibility(View.VISIBLE);
            this.layoutMultiSelect.setVisibility(View.GONE);
            return;
        }
        this.layoutSearch.setVisibility(View.GONE);
        this.layoutMultiSelect.setVisibility(View.VISIBLE);
    }

    /**
     * Returns to search mode and clears every selected flag in the full list; the flags live on
     * items the filtered list also holds, so they all clear.
     */
    public void exitSelectionMode() {
        isSearchMode = true;
        updateLayoutVisibility();
        if (this.searchType == 1) {
            this.photoAdapter.setSelectMode(false);
            List<PhotoItem> list = this.photoItems;
            if (list != null && list.size() != 0) {
                for (int i = 0; i < this.photoItems.size(); i++) {
                    this.photoItems.get(i).selected = false;
                }
                return;
            }
            return;
        }
        this.videoAdapter.setSelectable(false);
        List<VideoItem> list = this.videoItems;
        if (list != null && list.size() != 0) {
            for (int i = 0; i < this.videoItems.size(); i++) {
                this.videoItems.get(i).selected = false;
            }
        }
    }

    /**
     * Video counterpart of onPhotoClick; in select mode the click toggles the item instead of
     * opening it.
     */
    @Override
    public void onVideoClicked(VideoItem videoItem, int position) {
        if (isSearchMode) {
            hideKeyboard();
            ((MainActivity) this.activity).addFragment(DisplayVideoFragment.newInstance(videoItem.getPath(), videoItem.getTitle(), true));
            return;
        }
        videoItem.selected = !videoItem.selected;
        this.videoAdapter.notifyItemChanged(position);
    }

    /**
     * Enters video select mode on the first long click, matching onPhotoLongClick.
     */
    @Override
    public void onVideoLongClicked(VideoItem videoItem, int position) {
        hideKeyboard();
        if (isSearchMode) {
            isSearchMode = false;
            updateLayoutVisibility();
            this.videoAdapter.setSelectable(true);
        }
    }

    /**
     * Reloads videos and sends message 2, the video counterpart of onPhotoDeleted.
     */
    @Override
    public void onVideoDeleted(VideoItem videoItem) {
        loadData();
        Handler handler = MainActivity.handler;
        if (handler != null) {
            handler.sendEmptyMessage(2);
        }
    }

    @Override
    public void onVideoRenamed(VideoItem videoItem) {
        loadData();
        Handler handler = MainActivity.handler;
        if (handler != null) {
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Gathers selected items from the full list, so an item selected and then hidden by a later
     * query is still deleted; with none selected it shows a toast and no dialog.
     */
    private void deleteSelected() {
        if (this.searchType == 1) {
            ArrayList<PhotoItem> selectedPhotos = new ArrayList<>();
            for (int i = 0; i < this.photoItems.size(); i++) {
                if (this.photoItems.get(i).selected) {
                    selectedPhotos.add(this.photoItems.get(i));
                }
            }
            if (selectedPhotos.size() != 0) {
                showDeletePhotosDialog(selectedPhotos);
                return;
            }
            CommonUtils.showToast(this.activity, R.string.no_file_selected, this.activity, Toast.LENGTH_SHORT);
            return;
        }
        ArrayList<VideoItem> selectedVideos = new ArrayList<>();
        for (int i = 0; i < this.videoItems.size(); i++) {
            if (this.videoItems.get(i).selected) {
                selectedVideos.add(this.videoItems.get(i));
            }
        }
        if (selectedVideos.size() != 0) {
            showDeleteVideosDialog(selectedVideos);
            return;
        }
        CommonUtils.showToast(this.activity, R.string.no_file_selected, this.activity, Toast.LENGTH_SHORT);
    }

    /**
     * Photo counterpart of showDeleteVideosDialog, using the same layout and animation.
     */
    private void showDeletePhotosDialog(final List<PhotoItem> list) {
        final Dialog dialog = new Dialog(this.activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_delete_question);
        ((TextView) dialog.findViewById(R.id.tvDeleteQuestion)).setText(this.activity.getString(R.string.delete_list_file_question));
        TextView cancelText = dialog.findViewById(R.id.deleteCancel);
        TextView okText = dialog.findViewById(R.id.deleteOK);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DeletePhotosTask(list).execute(new Void[0]);
                dialog.dismiss();
            }
        });
        Window window = dialog.getWindow();
        if (window != null) {
            window.getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        }
        dialog.show();
    }

    /**
     * One click handler for the four buttons, told apart by view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgCancelSearch:
                // Clearing the text triggers afterTextChanged, which refilters with "" and so
                // shows every item again.
                if (!this.edtSearch.getText().toString().equals("")) {
                    this.edtSearch.setText("");
                    return;
                }
                return;
            case R.id.imgDeleteSearch:
                deleteSelected();
                return;
            case R.id.imgHideSearch:
                // The hide button acts like the back key.
                this.activity.onBackPressed();
                return;
            case R.id.imgShareSearch:
                shareSelected();
                return;
            default:
                return;
        }
    }

    /**
     * Turns each selected file path in the full list into a content Uri and shares them, using a
     * single-item share for one Uri and a list share for more.
     */
    private void shareSelected() {
        boolean isVideo = false;
        ArrayList<Uri> uris = new ArrayList<>();
        if (this.searchType == 1) {
            for (int i = 0; i < this.photoItems.size(); i++) {
                if (this.photoItems.get(i).selected) {
                    uris.add(UriPathUtils.getFileUri(this.activity, new File(this.photoItems.get(i).getPath())));
                }
            }
        } else {
            for (int i = 0; i < this.videoItems.size(); i++) {
                if (this.videoItems.get(i).selected) {
                    uris.add(UriPathUtils.getFileUri(this.activity, new File(this.videoItems.get(i).getPath())));
                }
            }
        }
        // With 3 selected videos the list branch runs with isVideo true; with none, a toast is
        // shown and select mode stays on.
        if (uris.size() == 0) {
            CommonUtils.showToast(this.activity, R.string.no_file_selected, this.activity, Toast.LENGTH_SHORT);
        } else if (uris.size() == 1) {
            Uri uri = uris.get(0);
            // Every searchType but 1, the photo type, marks the share as video.
            if (this.searchType != 1) {
                isVideo = true;
            }
            MediaUtils.shareMedia(this.activity, uri, isVideo);
            exitSelectionMode();
        } else {
            if (this.searchType != 1) {
                isVideo = true;
            }
            MediaUtils.shareUriList(this.activity, uris, isVideo);
            exitSelectionMode();
        }
    }

    /**
     * Deletes the confirmed photos on a worker thread while a progress overlay covers the screen,
     * then reports the result and reloads.
     */
    @SuppressLint({"StaticFieldLeak"})
    public class DeletePhotosTask extends AsyncTask<Void, Void, Void> {
        public List<PhotoItem> selectPhotos;
        // Set once any existing file fails to delete; it never resets, so one failure out of 5
        // still gives the failure toast.
        public boolean failed;

        public DeletePhotosTask(List<PhotoItem> list) {
            this.selectPhotos = list;
        }

        @Override
        public void onPreExecute() {
            SearchFragment.this.layoutProgress.setVisibility(View.VISIBLE);
        }

        @Override
        public Void doInBackground(Void... voidArr) {
            for (int i = 0; i < this.selectPhotos.size(); i++) {
                String path = this.selectPhotos.get(i).getPath();
                File file = new File(path);
                if (file.exists()) {
                    // OR-assigns the negated result so that a later success cannot clear an
                    // earlier failure.
                    this.failed |= !file.delete();
                    // Scans each path whose file existed, whether or not the delete succeeded, so
                    // the media store can catch up.
                    MediaUtils.scanMedia(SearchFragment.this.activity, new String[]{path});
                }
            }
            return null;
        }

        // Leaves select mode before reloading, so the reload shows the list in search mode;
        // message 1 then goes to MainActivity's handler.
        @Override
        public void onPostExecute(Void voidR) {
            SearchFragment.this.layoutProgress.setVisibility(View.GONE);
            SearchFragment.this.exitSelectionMode();
            Toast.makeText(SearchFragment.this.activity, SearchFragment.this.activity.getString(this.failed ? R.string.cannot_delete_file : R.string.delete_success), Toast.LENGTH_SHORT).show();
            new LoadPhotosTask().execute(new Void[0]);
            Handler handler = MainActivity.handler;
            if (handler != null) {
                handler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Video counterpart of DeletePhotosTask; it ends by reloading videos and sending message 2.
     */
    @SuppressLint({"StaticFieldLeak"})
    public class DeleteVideosTask extends AsyncTask<Void, Void, Void> {
        public List<VideoItem> selectVideos;
        public boolean failed;

        public DeleteVideosTask(List<VideoItem> list) {
            this.selectVideos = list;
        }

        @Override
        public void onPreExecute() {
            SearchFragment.this.layoutProgress.setVisibility(View.VISIBLE);
        }

        @Override
        public Void doInBackground(Void... voidArr) {
            for (int i = 0; i < this.selectVideos.size(); i++) {
                String path = this.selectVideos.get(i).getPath();
                File file = new File(path);
                if (file.exists()) {
                    // Same failure accumulation as in the photo task: one failed delete makes the
                    // whole batch report failure.
                    this.failed |= !file.delete();
                    MediaUtils.scanMedia(SearchFragment.this.activity, new String[]{path});
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void voidR) {
            SearchFragment.this.layoutProgress.setVisibility(View.GONE);
            SearchFragment.this.exitSelectionMode();
            Toast.makeText(SearchFragment.this.activity, SearchFragment.this.activity.getString(this.failed ? R.string.cannot_delete_file : R.string.delete_success), Toast.LENGTH_SHORT).show();
            new LoadVideosTask().execute(new Void[0]);
            Handler handler = MainActivity.handler;
            if (handler != null) {
                handler.sendEmptyMessage(2);
            }
        }
    }
}
