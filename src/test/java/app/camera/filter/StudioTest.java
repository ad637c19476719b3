package app.camera.filter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garlabex.videoeffects.ui.activity.MainActivity;
import com.garlabex.videomaker.effects.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.core.config.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class StudioTest {
    MainActivity activity;
    File videoDir;
    File photoDir;

    @Before
    public void setUp() {
        // The load and delete tasks run their background part at once; their results are posted.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        videoDir = new File(AppConfig.basePath, "GlitchVideoMaker_Acme/Video");
        photoDir = new File(AppConfig.basePath, "GlitchVideoMaker_Acme/Photo");
        assertTrue(videoDir.mkdirs() || videoDir.isDirectory());
        assertTrue(photoDir.mkdirs() || photoDir.isDirectory());
    }

    /** A saved video of the given length whose file was last modified at the given time. */
    File video(String name, int durationMs, long time) throws IOException {
        File file = new File(videoDir, name + ".mp4");
        write(file, new byte[3000]);
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        assertTrue(file.setLastModified(time));
        return file;
    }

    File photo(String name, long time) throws IOException {
        File file = new File(photoDir, name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        assertTrue(file.setLastModified(time));
        return file;
    }

    static void write(File file, byte[] bytes) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(getMainLooper()).idle();
        }
    }

    <T extends Fragment> T open(T fragment) {
        activity.addFragment(fragment);
        idle();
        return fragment;
    }

    Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.myLayout);
    }

    static <T extends Fragment> T child(StudioFragment studio, Class<T> type) {
        for (Fragment f : studio.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String date(long time) {
        return new SimpleDateFormat("yyyy-MM-dd, HH:mm:ss", Locale.getDefault()).format(new Date(time));
    }

    @Test
    public void studioTabsListTheSavedVideosAndPhotos() throws IOException {
        video("beach", 65_000, 2_000_000_000_000L);
        video("sunset", 5_000, 1_900_000_000_000L);
        File photo = photo("party", 1_800_000_000_000L);

        StudioFragment studio = open(new StudioFragment());

        StudioVideoFragment videos = child(studio, StudioVideoFragment.class);
        assertEquals(2, videos.adapter.getItemCount());
        View first = row(videos.recyclerView, 0);
        assertEquals("beach", text(first, R.id.tvNameVideo));
        assertEquals("Size: 2 KB", text(first, R.id.tvContentVideo));
        assertEquals("1:05", text(first, R.id.tvDurationVideo));
        assertEquals("sunset", text(row(videos.recyclerView, 1), R.id.tvNameVideo));
        assertEquals(View.GONE, videos.emptyView.getVisibility());

        StudioPhotoFragment photos = child(studio, StudioPhotoFragment.class);
        View photoRow = row(photos.recyclerView, 0);
        assertEquals("party", text(photoRow, R.id.tvNamePhoto));
        assertEquals(date(1_800_000_000_000L) + ", 0 KB", text(photoRow, R.id.tvContentPhoto));
        assertTrue(photo.exists());
    }
}
