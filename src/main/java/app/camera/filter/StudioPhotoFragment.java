/*
 * Lists saved photos for the studio's photo tab and loads them off the main thread. onViewCreated
 * builds the adapter over the photos list and starts LoadPhotosTask. Deletes and renames reported
 * by the adapter call reloadPhotos, which starts a new task. The task reads the photo items on a
 * pool thread, then on the main thread refills photos in place, notifies the adapter and toggles
 * the empty text.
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

import com.garlabex.videoeffects.bean.PhotoItem;
import com.garlabex.videoeffects.ui.activity.MainActivity;
import com.garlabex.videomaker.effects.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.ui.BaseFragment;
import app.video.gallery.PhotoAdapter;
import app.effects.catalog.MediaUtils;
import app.ads.InterstitialManager;

import java.util.ArrayList;
import java.util.List;

public class StudioPhotoFragment extends BaseFragment implements PhotoAdapter.OnPhotoActionListener {
    public RecyclerView recyclerView;
    public PhotoAdapter adapter;
    public ProgressBar progressBar;
    public TextView emptyView;
    /**
     * The adapter holds this same list object, so loads clear and refill it instead of replacing
     * it.
     */
    public List<PhotoItem> photos = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_studio_photo, container, false);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.rvPhoto);
        progressBar = view.findViewById(R.id.progressPhoto);
        emptyView = view.findViewById(R.id.tvNoPhoto);
        adapter = new PhotoAdapter(activity, photos, 4).setListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        // THREAD_POOL_EXECUTOR runs the load in parallel instead of queueing it behind other
        // AsyncTasks on the default serial executor.
        new LoadPhotosTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onPhotoDeleted(PhotoItem photoItem) {
        reloadPhotos();
    }

    @Override
    public void onPhotoRenamed(PhotoItem photoItem) {
        reloadPhotos();
    }

    @Override
    public void onPhotoLongClick(PhotoItem photoItem, int pos) {
        ((MainActivity) activity).addFragment(MultiSelectFragment.newInstance(1));
    }

    @Override
    public void onPhotoClick(PhotoItem photoItem, int pos) {
        // A tap only passes 20 to InterstitialManager; this fragment does nothing else with it.
        InterstitialManager.refreshWithInterval(20);
    }

    public void reloadPhotos() {
        // Every call starts an independent task. Overlapping tasks each clear and refill the list,
        // so the one that finishes last decides the contents.
        new LoadPhotosTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @SuppressLint("StaticFieldLeak")
    public class LoadPhotosTask extends AsyncTask<Void, Void, List<PhotoItem>> {
        @Override
        public List<PhotoItem> doInBackground(Void... voids) {
            // Runs on a pool thread, so it touches no views; the results reach the UI only in
            // onPostExecute.
            return MediaUtils.getPhotoItems(activity);
        }

        @Override
        public void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPostExecute(List<PhotoItem> results) {
            super.onPostExecute(results);
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
            // The list is refilled before notifyDataSetChanged so the adapter rebinds from the
            // complete list.
            photos.clear();
            photos.addAll(results);
            adapter.notifyDataSetChanged();
            if (photos != null && photos.size() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }
}
