/*
 * Drives MediaPickerActivity end to end against MediaStoreProvider, a fake media store registered
 * under MediaStore.AUTHORITY. Rows point at real three-byte files in a temporary folder, and the
 * picker is started from MainActivity's launch intent. The tests cover album grouping and
 * ordering, the grid, switching albums, returning a single file, rebuilding the grid from the back
 * stack, both ways to cancel, an empty device, and the selection limit in preview. AsyncTasks run
 * inline, and settle() idles the looper and lays the window out at 1080x1920 so that grids bind
 * view holders the tests can click. The picker's static albums and selectedFiles lists are read
 * directly.
 */
package com.garlabex.mygallery.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garlabex.mygallery.bean.FileItemMedia;
import com.garlabex.videoeffects.ui.activity.MainActivity;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.gallery.fragment.PreviewFragment;
import app.gallery.picker.res.DrawableRes;
import app.gallery.picker.res.IdRes;

@RunWith(RobolectricTestRunner.class)
public class MediaPickerActivityTest {

    /** Stands in for the device's media store: rows are kept per collection path. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Rows are keyed by Uri path, so the image and video collections are kept in separate
         * lists.
         */
        final Map<String, List<ContentValues>> tables = new HashMap<>();

        @Override public boolean onCreate() { return true; }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            List<ContentValues> rows = tables.computeIfAbsent(uri.getPath(), k -> new ArrayList<>());
            // IDs count from 1 within each collection; for example, the second image row gets _ID
            // 2 and its returned Uri ends in 2.
            values.put(MediaStore.MediaColumns._ID, rows.size() + 1);
            rows.add(values);
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Only the requested columns are filled, with null for any column a row lacks.
            // selection, args and sortOrder are ignored, so rows come back in insertion order and
            // any sorting has to come from the picker.
            MatrixCursor cursor = new MatrixCursor(projection);
            // A collection with no rows yields an empty cursor rather than null.
            for (ContentValues values : tables.getOrDefault(uri.getPath(), new ArrayList<>())) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) row[i] = values.get(projection[i]);
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Rule public TemporaryFolder dir = new TemporaryFolder();

    private MainActivity host;
    private String cameraOld, cameraNew, screenshot, video;

    @Before
    public void setUp() {
        // AsyncTasks run on the calling thread, so media loading finishes while the looper is
        // being idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The provider is registered before MainActivity is built, so every resolver call in the
        // test reaches it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        host = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void addMediaRows() throws Exception {
        // Dates added are 100, 300, 200 and 400, and bucket IDs are 1 for Camera, 2 for
        // Screenshots and 3 for Movies. Only the video has a duration, 5000, which the grid shows
        // as "0:05".
        cameraOld = addRow(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera/a.jpg", 100, 1, 0);
        cameraNew = addRow(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera/b.jpg", 300, 1, 0);
        screenshot = addRow(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Pictures/Screenshots/s.png", 200, 2, 0);
        video = addRow(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/v.mp4", 400, 3, 5000);
    }

    private String addRow(Uri collection, String name, long dateAdded, long bucketId, long duration) throws Exception {
        File file = new File(dir.getRoot(), name);
        // Parent folders are created so that paths such as DCIM/Camera/a.jpg can be written under
        // the temporary root.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        values.put(MediaStore.MediaColumns.DATE_ADDED, dateAdded);
        values.put(MediaStore.MediaColumns.BUCKET_ID, bucketId);
        values.put(MediaStore.MediaColumns.DURATION, duration);
        host.getContentResolver().insert(collection, values);
        return file.getPath();
    }

    /** Opens the picker the way the home screen does, from the host's launch. */
    private MediaPickerActivity launchPicker(int maxSelected) {
        MediaPickerActivity.launch(host, maxSelected, MediaPickerActivity.MEDIA_TYPE_ALL, MediaPickerActivity.REQUEST_CODE_PICK);
        // The picker must be started for a result with REQUEST_CODE_PICK. It is then built from
        // that same intent, so it receives the extras that launch put there.
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(MediaPickerActivity.REQUEST_CODE_PICK, started.requestCode);
        MediaPickerActivity picker = Robolectric.buildActivity(MediaPickerActivity.class, started.intent).setup().get();
        settle(picker);
        return picker;
    }

    private static void settle(Activity activity) {
        // The looper is idled before layout to run posted loading work, and again after layout to
        // run work that layout posts. Without the fixed layout, RecyclerViews would have no size
        // and would bind no view holders.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        ShadowLooper.idleMainLooper();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static FileItemMedia resultItem(MediaPickerActivity picker) {
        // A result counts only if the picker is finishing with RESULT_OK and carries exactly one
        // file in the nested bundle.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent data = shadowOf(picker).getResultIntent();
        Bundle bundle = data.getBundleExtra(MediaPickerActivity.INTENT_RESULT_FROM_MEDIA_KEY);
        ArrayList<FileItemMedia> files = bundle.getParcelableArrayList(MediaPickerActivity.BUNDLE_MEDIA_PICKER_KEY);
        assertEquals(1, files.size());
        return files.get(0);
    }

    @Test
    public void launchFillsAlbumsAndGridThenSwitchesAlbumAndPicksOneFile() throws Exception {
        addMediaRows();
        MediaPickerActivity picker = launchPicker(1);

        // "All" first with every file newest first, then one album per bucket (videos are read first).
        assertEquals(4, MediaPickerActivity.albums.size());
        String[] names = {"All", "Movies", "Camera", "Screenshots"};
        for (int i = 0; i < names.length; i++) assertEquals(names[i], MediaPickerActivity.albums.get(i).getName());
        assertEquals("All", text(picker, IdRes.tvAlbum));
        assertTrue(((ViewGroup) picker.findViewById(app.gallery.picker.R.id.admob_media)).getChildAt(0) instanceof AdView);
        RecyclerView grid = picker.findViewById(IdRes.recyclerView);
        assertEquals(3, ((androidx.recyclerview.widget.GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(4, grid.getAdapter().getItemCount());
        // Sorting the All album by date added, newest first, gives 400 video, 300 cameraNew, 200
        // screenshot and 100 cameraOld.
        String[] allOrder = {video, cameraNew, screenshot, cameraOld};
        for (int i = 0; i < allOrder.length; i++) assertEquals(allOrder[i], MediaPickerActivity.albums.get(0).getFiles().get(i).getPath());
        // The video cell shows its play icon and duration.
        View videoCell = grid.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, videoCell.findViewById(app.gallery.media.R.id.imgPlayVideo).getVisibility());
        assertEquals("0:05", ((TextView) videoCell.findViewById(app.gallery.media.R.id.tvDurationVideo)).getText().toString());

        // Open the album panel and switch to "Camera".
        picker.findViewById(IdRes.layoutShowAlbum).performClick();
        assertEquals(View.VISIBLE, picker.findViewById(IdRes.viewAlbum).getVisibility());
        settle(picker);
        RecyclerView albumList = picker.findViewById(IdRes.rvAlbum);
        assertEquals(4, albumList.getAdapter().getItemCount());
        // Position 2 in the album list is Camera: All is 0, Movies 1, Camera 2.
        albumList.findViewHolderForAdapterPosition(2).itemView.performClick();
        settle(picker);
        assertEquals("Camera", text(picker, IdRes.tvAlbum));
        assertEquals(View.GONE, picker.findViewById(IdRes.viewAlbum).getVisibility());
        // Camera holds cameraNew (300) then cameraOld (100), so position 1 is cameraOld.
        assertEquals(2, grid.getAdapter().getItemCount());

        // A tap on the second file returns it.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        FileItemMedia item = resultItem(picker);
        assertEquals(cameraOld, item.getPath());
        // A file from the images collection reports media type 1.
        assertEquals(1, item.getMediaType());
    }

    @Test
    public void gridRebuiltOnReturnFromTheBackStackListsEachFileOnceAndIgnoresATapWhileRefreshing() throws Exception {
        addMediaRows();
        MediaPickerActivity picker = launchPicker(1);
        // Going to a preview and back rebuilds the grid. A count of 4 shows that each file appears
        // once, not twice.
        picker.replaceFragment(PreviewFragment.newInstance(0, 0));
        settle(picker);
        picker.onBackPressed();
        settle(picker);
        RecyclerView grid = picker.findViewById(IdRes.recyclerView);
        assertEquals(4, grid.getAdapter().getItemCount());

        // A tap on a cell whose grid is refreshing (not yet laid out again) picks nothing.
        View cell = grid.findViewHolderForAdapterPosition(0).itemView;
        // The refresh is not settled, so the old cell's grid has not been laid out again when it
        // is tapped.
        MediaPickerActivity.refreshFragments(picker);
        cell.performClick();
        assertTrue(!picker.isFinishing());
    }

    @Test
    public void closeAndBackCancel() throws Exception {
        addMediaRows();
        MediaPickerActivity picker = launchPicker(1);
        // The close button and the back button both finish with RESULT_CANCELED. The second launch
        // reads a fresh intent from the host.
        picker.findViewById(IdRes.imgClose).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());

        picker = launchPicker(1);
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
    }

    @Test
    public void emptyDeviceShowsEmptyAllAlbumAndAcceptStaysOpen() {
        // With no rows, only the All album exists and it is empty.
        MediaPickerActivity picker = launchPicker(1);
        assertEquals(1, MediaPickerActivity.albums.size());
        assertEquals("All", text(picker, IdRes.tvAlbum));
        assertEquals(0, ((RecyclerView) picker.findViewById(IdRes.recyclerView)).getAdapter().getItemCount());
        picker.findViewById(IdRes.imgAccept).performClick();
        // Accepting with nothing selected shows a toast and leaves the picker open.
        assertEquals("No file selected", ShadowToast.getTextOfLatestToast());
        assertTrue(!picker.isFinishing());
    }

    @Test
    public void previewTogglesSelectionUpToMaxAndAccepts() throws Exception {
        addMediaRows();
        MediaPickerActivity picker = launchPicker(1);

        picker.showFragment(PreviewFragment.newInstance(0, 0));
        settle(picker);
        ImageView check = picker.findViewById(IdRes.imgCheckedPreview);
        check.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, MediaPickerActivity.selectedFiles.size());
        // The check icon follows the selection: the checked drawable when selected and the
        // unchecked one after a second tap.
        assertEquals(DrawableRes.ic_checked_media, shadowOf(check.getDrawable()).getCreatedFromResId());
        assertEquals("Selected (1)", text(picker, IdRes.tvSelectedPreview));
        check.performClick();
        assertEquals(0, MediaPickerActivity.selectedFiles.size());
        assertEquals(DrawableRes.ic_uncheck_media, shadowOf(check.getDrawable()).getCreatedFromResId());
        // A third tap selects the file again, so one file is still selected when the preview is
        // popped.
        check.performClick();

        // Back pops the preview; the grid ticks the selected file; a second file is refused past
        // the maximum of one.
        picker.onBackPressed();
        settle(picker);
        assertEquals("Selected (1)", text(picker, IdRes.tvSelected));
        View cell = ((RecyclerView) picker.findViewById(IdRes.recyclerView)).findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, cell.findViewById(app.gallery.media.R.id.imgCheck).getVisibility());
        picker.showFragment(PreviewFragment.newInstance(0, 1));
        settle(picker);
        // A second preview's check is refused: the selection stays at one and a toast names the
        // limit.
        picker.findViewById(IdRes.imgCheckedPreview).performClick();
        assertEquals(1, MediaPickerActivity.selectedFiles.size());
        assertEquals("You can select at most 1 files", ShadowToast.getTextOfLatestToast());

        // Accepting from the preview returns the one selected file, the video, which is first in
        // the All order.
        picker.findViewById(IdRes.imgAcceptPreview).performClick();
        assertEquals(video, resultItem(picker).getPath());
    }
}
