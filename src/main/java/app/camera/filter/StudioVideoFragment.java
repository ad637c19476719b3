/*
 * Lists saved videos for the studio's video tab and loads them off the main thread. onViewCreated
 * builds the adapter over the videos list and starts LoadVideosTask. Renames and deletes reported
 * by the adapter call reloadVideos, as does StudioFragment, and each call starts a new task. The
 * task reads the video items on a pool thread, then on the main thread refills videos in place,
 * sets the empty text and notifies the adapter.
 */
package app.camera.filter;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garlabex.videoeffects.bean.VideoItem;
import com.garlabex.videoeffects.ui.activity.MainActivity;
import com.garlabex.videomaker.effects.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.ui.BaseFragment;
import app.video.gallery.VideoListAdapter;
import app.effects.catalog.MediaUtils;

import java.util.ArrayList;
import java.util.List;

public class StudioVideoFragment extends BaseFragment implements VideoListAdapter.OnVideoActionListener {
    public RecyclerView recyclerView;
    public VideoListAdapter adapter;
    public ProgressBar progressBar;
    public TextView emptyView;
    /**
     * The adapter holds this same list object, so loads clear and refill it instead of replacing
     * it.
     */
    public List<VideoItem> videos = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_studio_video, container, false);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.rvVideo);
        progressBar = view.findViewById(R.id.progressVideo);
        emptyView = view.findViewById(R.id.tvNoVideo);
        adapter = new VideoListAdapter(activity, videos, 5).setListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        // THREAD_POOL_EXECUTOR runs the load in parallel instead of queueing it behind other
        // AsyncTasks on the default serial executor.
        new LoadVideosTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void reloadVideos() {
        // Every call starts an independent task, so with overlapping reloads the last task to
        // finish decides the list.
        new LoadVideosTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onVideoRenamed(VideoItem videoItem) {
        reloadVideos();
    }

    @Override
    public void onVideoDeleted(VideoItem videoItem) {
        reloadVideos();
    }

    @Override
    public void onVideoLongClicked(VideoItem videoItem, int pos) {
        ((MainActivity) activity).addFragment(MultiSelectFragment.newInstance(0));
    }

    @Override
    public void onVideoClicked(VideoItem videoItem, int pos) {

    }

    @SuppressLint("StaticFieldLeak")
    public class LoadVideosTask extends AsyncTask<Void, Void, List<VideoItem>> {
        @Override
        public List<VideoItem> doInBackground(Void... voids) {
            // Runs on a pool thread, so it touches no views; the results reach the UI only in
            // onPostExecute.
            return MediaUtils.getVideoItems(activity);
        }

        @Override
        public void onPreExecute() {
            // The null check lets a reload started before onViewCreated pass without a progress
            // bar.
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPostExecute(List<VideoItem> results) {
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
            // Clearing first means a load that returns nothing leaves an empty list and shows the
            // empty text.
            videos.clear();
            videos.addAll(results);
            // Empty-state visibility is set from the refilled list before adapter.notifyDataSetChanged() is called.
            if (videos != null && videos.size() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
            adapter.notifyDataSetChanged();
        }
    }
}
