/*
 * Exercises the studio screens of MainActivity under Robolectric against real files in the test's
 * external storage. Each test writes videos and photos into the Video and Photo folders, registers
 * their durations with the media shadows, and opens a fragment through the activity. It then
 * clicks rows, menus, dialogs and buttons. The helpers share the activity and the two folders made
 * in setUp, and every action that posts work is followed by idle() so loads, reloads and
 * transactions finish before the assertions. Results are read from view texts, adapter counts,
 * files on disk, toasts, dialogs and started intents.
 */
package app.camera.filter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garlabex.videoeffects.ui.activity.MainActivity;
import com.garlabex.videomaker.effects.R;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import app.core.config.AppConfig;
import app.effects.catalog.UriPathUtils;

@RunWith(RobolectricTestRunner.class)
public class StudioTest {
    /**
     * Built fresh in setUp for every test; open() adds fragments to it and top() reads its main
     * container.
     */
    MainActivity activity;
    /**
     * The folder the studio's video tab lists; video() writes here and the rename and delete
     * checks look here.
     */
    File videoDir;
    /**
     * The folder the studio's photo tab lists; photo() writes here and the crop result is expected
     * here too.
     */
    File photoDir;

    /**
     * Runs before every test, so each test starts with a resumed activity and both folders
     * present.
     */
    @Before
    public void setUp() {
        // The load and delete tasks run their background part at once; their results are posted.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Must come before the activity is built, so content Uris are made from this test's
        // storage roots and not from roots cached while an earlier test ran.
        clearFileProviderRoots();
        // setup() drives create, start and resume, so the activity's first screen is in place
        // before a test opens another.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The studio lists must read exactly these folders, or the listing tests would see empty
        // lists.
        videoDir = new File(AppConfig.basePath, "GlitchVideoMaker_Acme/Video");
        photoDir = new File(AppConfig.basePath, "GlitchVideoMaker_Acme/Photo");
        // mkdirs returns false when the folder already exists, so the isDirectory check keeps an
        // existing folder from failing setup.
        assertTrue(videoDir.mkdirs() || videoDir.isDirectory());
        assertTrue(photoDir.mkdirs() || photoDir.isDirectory());
    }

    /** FileProvider keeps its roots for the process; each test has its own external storage. */
    static void clearFileProviderRoots() {
        try {
            // The cache is a private static field found by name; if the lookup fails, the test
            // stops with an AssertionError instead of running on stale roots.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            // Needed because the field is private; get(null) then reads the static value.
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // Reflection failures become test failures, since carrying on would compare Uris
            // against another test's roots.
            throw new AssertionError(e);
        }
    }

    /** A saved video of the given length whose file was last modified at the given time. */
    File video(String name, int durationMs, long time) throws IOException {
        // The name gets the .mp4 suffix; tests refer to files by the name without it, as the rows
        // show it.
        File file = new File(videoDir, name + ".mp4");
        // 3000 zero bytes are not a playable video, so length comes only from the shadows; the row
        // shows them as 2 KB, so the size is shown in whole kilobytes rounded down (3000 / 1024 =
        // 2.9).
        write(file, new byte[3000]);
        // The retriever shadow answers the duration lookup for this exact path, which the row
        // formats, for example 65000 ms as 1:05.
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        // The player shadow needs media info for the same data source to prepare and play the
        // file; the second argument is a preparation delay of 0 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        // The lists put the larger time first, so in the tests below the newest file is row 0.
        assertTrue(file.setLastModified(time));
        return file;
    }

    /**
     * Writes a real 16x12 JPEG so the crop screen can decode it and the listing can load it; the
     * compressed file is under 1 KB, so its row shows 0 KB.
     */
    File photo(String name, long time) throws IOException {
        File file = new File(photoDir, name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The modification time decides the row order and is the date the row and detail dialog
        // show.
        assertTrue(file.setLastModified(time));
        return file;
    }

    /**
     * Overwrites any existing file; try-with-resources closes the stream even if the write throws.
     */
    static void write(File file, byte[] bytes) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    /**
     * Idles the main looper several times so work posted while earlier work runs, such as
     * background load results and follow-up transactions, is also done before the caller asserts.
     */
    void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(getMainLooper()).idle();
        }
    }

    <T extends Fragment> T open(T fragment) {
        // Goes through the activity's own add path, so the fragment is shown the way the app shows
        // its screens; idle() then lets the transaction and the first load finish.
        activity.addFragment(fragment);
        idle();
        return fragment;
    }

    Fragment top() {
        // The fragment in the main container is the screen now shown; tests compare it to see
        // where a click led.
        return activity.getSupportFragmentManager().findFragmentById(R.id.myLayout);
    }

    /**
     * The studio's tabs are children of its own fragment manager, not of the activity's, so they
     * are found there by type.
     */
    static <T extends Fragment> T child(StudioFragment studio, Class<T> type) {
        for (Fragment f : studio.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        // Naming the missing type tells which tab was absent.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Returns the item view for an adapter position, failing with the position if no bound holder
     * exists.
     */
    static View row(RecyclerView list, int position) {
        // Measuring and laying out at a fixed 1080x1920 makes the list bind its visible rows now,
        // so holders for the low positions used here exist.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Returns null when the position is not bound or its row waits for rebinding after a data
        // change.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    /**
     * The id must name a TextView, or a subclass, inside root; otherwise the cast throws.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Uses the pattern the rows and detail dialog show, with the default locale and time zone, so
     * expected texts match whatever zone the test runs in.
     */
    static String date(long time) {
        return new SimpleDateFormat("yyyy-MM-dd, HH:mm:ss", Locale.getDefault()).format(new Date(time));
    }

    /**
     * Checks listing order, name, size and duration texts for videos, and the date-plus-size text
     * for photos.
     */
    @Test
    public void studioTabsListTheSavedVideosAndPhotos() throws IOException {
        // 65000 ms gives 1:05, minutes then two-digit seconds.
        video("beach", 65_000, 2_000_000_000_000L);
        video("sunset", 5_000, 1_900_000_000_000L);
        File photo = photo("party", 1_800_000_000_000L);

        StudioFragment studio = open(new StudioFragment());

        StudioVideoFragment videos = child(studio, StudioVideoFragment.class);
        // Both videos are listed and nothing else in the folder is counted.
        assertEquals(2, videos.adapter.getItemCount());
        View first = row(videos.recyclerView, 0);
        assertEquals("beach", text(first, R.id.tvNameVideo));
        assertEquals("Size: 2 KB", text(first, R.id.tvContentVideo));
        assertEquals("1:05", text(first, R.id.tvDurationVideo));
        assertEquals("sunset", text(row(videos.recyclerView, 1), R.id.tvNameVideo));
        // With rows present the empty view is hidden.
        assertEquals(View.GONE, videos.emptyView.getVisibility());

        StudioPhotoFragment photos = child(studio, StudioPhotoFragment.class);
        View photoRow = row(photos.recyclerView, 0);
        assertEquals("party", text(photoRow, R.id.tvNamePhoto));
        // The photo row joins the modification date and the size, a sub-kilobyte JPEG shown as 0
        // KB.
        assertEquals(date(1_800_000_000_000L) + ", 0 KB", text(photoRow, R.id.tvContentPhoto));
        // Listing only reads the photo; it must not move or remove it.
        assertTrue(photo.exists());
    }

    /**
     * With no files at all both tabs show their empty views instead of rows.
     */
    @Test
    public void emptyFoldersShowTheEmptyTexts() {
        StudioFragment studio = open(new StudioFragment());

        assertEquals(View.VISIBLE, child(studio, StudioVideoFragment.class).emptyView.getVisibility());
        assertEquals(View.VISIBLE, child(studio, StudioPhotoFragment.class).emptyView.getVisibility());
    }

    /**
     * Covers playback, replay after the end, pause, an unplayable file, and going home from the
     * player.
     */
    @Test
    public void aVideoRowPlaysTheVideoAndAnUnplayableOneGoesBack() throws IOException {
        video("beach", 65_000, 2_000_000_000_000L);
        video("broken", 5_000, 1_000_000_000_000L);
        // The player shadow fails to prepare the broken file's data source with this IOException,
        // which the display screen turns into a toast and a return.
        ShadowMediaPlayer.addException(DataSource.toDataSource(new File(videoDir, "broken.mp4").getAbsolutePath()),
                new IOException("unreadable"));
        StudioFragment studio = open(new StudioFragment());
        RecyclerView list = child(studio, StudioVideoFragment.class).recyclerView;

        // Rows are newest first, so row 0 is beach.
        row(list, 0).performClick();
        idle();
        DisplayVideoFragment player = (DisplayVideoFragment) top();
        assertEquals("beach", text(player.getView(), R.id.tvNameDisplayVideo));
        assertTrue(player.videoPlayer.isPlaying());
        // Played to its end (65 s from the seek to 0 half a second after resume) it stops; a tap
        // plays it again from the beginning, the next tap pauses it.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(70));
        // idleFor moves the looper clock forward, so the shadow player's scheduled completion runs
        // without real waiting.
        assertFalse(player.videoPlayer.isPlaying());
        player.videoPlayer.performClick();
        assertTrue(player.videoPlayer.isPlaying());
        // The replay restarts from position 0, not from where playback ended.
        assertEquals(0, player.videoPlayer.getCurrentPosition());
        player.videoPlayer.performClick();
        assertFalse(player.videoPlayer.isPlaying());

        // Back pops the player; the studio's list view held in list is still the live one.
        activity.onBackPressed();
        idle();
        row(list, 1).performClick();
        idle();
        assertEquals(activity.getString(R.string.video_error), ShadowToast.getTextOfLatestToast());
        // After the failure the studio is on top again, so nothing was left on the stack.
        assertSame(studio, top());

        // Home leaves the player and everything under it.
        row(list, 0).performClick();
        // Lets the player open again before its home button is clicked.
        idle();
        top().getView().findViewById(R.id.imgHomeDisplayVideo).performClick();
        idle();
        assertTrue(top() instanceof HomeFragment);
        // An empty back stack shows home cleared every screen, not just the player.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    /**
     * Walks one photo through crop, print, share to a named app, the chooser share, and delete.
     */
    @Test
    public void aPhotoIsCroppedPrintedSharedAndDeleted() throws IOException {
        File photo = photo("party", 1_800_000_000_000L);
        StudioFragment studio = open(new StudioFragment());
        StudioPhotoFragment photos = child(studio, StudioPhotoFragment.class);
        row(photos.recyclerView, 0).performClick();
        idle();
        // A photo row opens the display screen, which later clicks act on.
        DisplayPhotoFragment screen = (DisplayPhotoFragment) top();
        assertEquals("party", text(screen.getView(), R.id.tvNameEditPhoto));
        ShadowActivity shadow = shadowOf(activity);

        // Crop: the frame's corners are dragged from the 16x12 photo's corners to (4, 3) and
        // (12, 9); the crop screen writes that area as a JPEG to a new file in the saved folder.
        screen.getView().findViewById(R.id.layoutCropPhoto).performClick();
        // The crop screen is started for a result and Robolectric does not launch it, so the test
        // builds it from the same intent.
        Intent cropIntent = shadow.getNextStartedActivityForResult().intent;
        assertEquals(UCropActivity.class.getName(), cropIntent.getComponent().getClassName());
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, cropIntent).setup().get();
        // The test takes the first child of the crop activity's content view as the root, and that
        // root's first child as the image to drag on.
        ViewGroup cropRoot = (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
        ImageView cropView = (ImageView) cropRoot.getChildAt(0);
        // Drags give image pixels, mapped to view points by drag(); moving both corners inward
        // leaves 16 - 4 - 4 = 8 by 12 - 3 - 3 = 6 pixels.
        drag(cropView, 0, 0, 4, 3);
        drag(cropView, 16, 12, 12, 9);
        // Clicks the root's buttons, which here finishes the crop and sets the result the next
        // line forwards.
        clickButton(crop);
        // Hands the crop screen's result code and data to the activity as an activity result,
        // which the display screen uses to save the crop.
        shadow.receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        idle();
        // The display screen's filePath now names the new file rather than the original.
        File cropped = new File(screen.filePath);
        assertEquals(photoDir, cropped.getParentFile());
        assertTrue(cropped.exists() && !cropped.equals(photo));
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Only the bounds are decoded, which is enough to read the size without allocating pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cropped.getPath(), size);
        byte[] bytes = Files.readAllBytes(cropped.toPath());
        // A JPEG starts with the bytes FF D8, so this checks the format and not just the
        // extension.
        assertTrue("JPEG start of image", bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xD8);
        assertEquals(8, size.outWidth);
        assertEquals(6, size.outHeight);
        assertEquals(activity.getString(R.string.create_new_file), ShadowToast.getTextOfLatestToast());
        // The photo tab reloaded and lists both the original and the crop.
        assertEquals(2, photos.adapter.getItemCount());

        // Nothing has logged under this tag yet, so a log after the click shows the print path
        // ran.
        assertTrue(ShadowLog.getLogsForTag("PrintManager").isEmpty());
        screen.getView().findViewById(R.id.layoutPrintPhoto).performClick();
        idle();
        // The job reaches the system print service (which Robolectric does not offer).
        assertFalse(ShadowLog.getLogsForTag("PrintManager").isEmpty());

        // Instagram: a toast while it is missing, its share screen once it is installed.
        screen.getView().findViewById(R.id.layoutInstagramPhoto).performClick();
        // With no app resolving the send intent, the button only shows this toast.
        assertEquals(activity.getString(R.string.canot_find_instagram), ShadowToast.getTextOfLatestToast());
        Intent instagram = new Intent(Intent.ACTION_SEND).setType("image/*").setPackage("com.instagram.android");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.instagram.android";
        info.activityInfo.name = "com.instagram.share.ShareActivity";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(instagram, info);
        screen.getView().findViewById(R.id.layoutInstagramPhoto).performClick();
        // The started intent carries the component of the registered activity.
        Intent sent = shadow.getNextStartedActivity();
        assertEquals("com.instagram.share.ShareActivity", sent.getComponent().getClassName());
        // The display screen's fileName travels as the text extra beside the stream.
        assertEquals(screen.fileName, sent.getStringExtra(Intent.EXTRA_TEXT));
        assertStream(sent, cropped);

        screen.getView().findViewById(R.id.layoutSharePhoto).performClick();
        // Share wraps the send intent in a chooser, so the real intent sits in the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadow.getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        assertStream(share, cropped);

        // Delete asks first, then removes the file, goes back and the list reloads.
        screen.getView().findViewById(R.id.layoutDeletePhoto).performClick();
        // OK runs the delete; idle lets its background part post the result and the list reload.
        ShadowDialog.getLatestDialog().findViewById(R.id.deleteOK).performClick();
        idle();
        assertFalse(cropped.exists());
        assertEquals(activity.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        assertSame(studio, top());
        // One photo remains after the reload, the original.
        assertEquals(1, photos.adapter.getItemCount());
    }

    /** The intent's stream is the app's FileProvider Uri of the file. */
    void assertStream(Intent intent, File file) {
        // The stream must be a content Uri, never a plain file path.
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // Compares with the Uri UriPathUtils builds for the same file, so both sides go through
        // the roots cleared in setUp.
        assertEquals(UriPathUtils.getFileUri(activity, file), uri);
    }

    /** A finger drag on the view between two points given in the pixels of its image. */
    static void drag(ImageView view, float fromX, float fromY, float toX, float toY) {
        // mapPoints works in place on x,y pairs, turning image pixels into view coordinates
        // through the image matrix, so drags do not depend on how the view scaled the 16x12 photo.
        float[] points = {fromX, fromY, toX, toY};
        view.getImageMatrix().mapPoints(points);
        // All three events share one time; down, one move and up make a single gesture with no
        // points in between.
        long time = SystemClock.uptimeMillis();
        // The last argument is the meta state, 0 for no modifier keys.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, points[0], points[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, points[2], points[3], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, points[2], points[3], 0));
    }

    /**
     * Clicks every direct Button child of the content root, not just the first; buttons nested
     * deeper are not reached.
     */
    static void clickButton(Activity activity) {
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof Button) {
                root.getChildAt(i).performClick();
            }
        }
    }

    /** Opens the row's more menu and picks the item. */
    void menu(View row, int moreId, int itemId) {
        // The more icon opens a popup; performIdentifierAction runs the item's handler as a tap
        // would and returns false when no item has that id, which the assert rejects.
        row.findViewById(moreId).performClick();
        assertTrue(ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(itemId, 0));
        idle();
    }

    /**
     * Types a name into the latest dialog and confirms it; the refused-name checks rely on the
     * same dialog still being the latest one.
     */
    void rename(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtRename)).setText(name);
        dialog.findViewById(R.id.tvRenameOk).performClick();
        idle();
    }

    /**
     * Covers the video row menu: details, share, three rename attempts and delete.
     */
    @Test
    public void aVideoRowMenuRenamesDeletesShowsDetailsAndShares() throws IOException {
        video("beach", 65_000, 2_000_000_000_000L);
        File sunset = video("sunset", 5_000, 1_900_000_000_000L);
        StudioFragment studio = open(new StudioFragment());
        StudioVideoFragment videos = child(studio, StudioVideoFragment.class);
        RecyclerView list = videos.recyclerView;

        // Rows are newest first, so row 1 is sunset.
        menu(row(list, 1), R.id.imgMoreVideo, R.id.action_menu_detail);
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals("Title: sunset", text(detail.getWindow().getDecorView(), R.id.tvTitleDetail));
        assertEquals("Path: " + sunset.getAbsolutePath(), text(detail.getWindow().getDecorView(), R.id.tvPathDetail));
        // The created text is the file's modification time in the same format as date().
        assertEquals("Created: " + date(1_900_000_000_000L), text(detail.getWindow().getDecorView(), R.id.tvCreateTimeDetail));

        menu(row(list, 1), R.id.imgMoreVideo, R.id.action_menu_share);
        // The menu share also goes through a chooser, so the send intent is its EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", share.getType());
        assertStream(share, sunset);

        // Rename: the name filter drops a name with other characters, so it is empty; an existing
        // name is refused; a good one renames the file and the list reloads.
        menu(row(list, 1), R.id.imgMoreVideo, R.id.action_menu_rename);
        rename("sun/set!");
        assertEquals(activity.getString(R.string.name_cannot_blank), ShadowToast.getTextOfLatestToast());
        rename("beach");
        assertEquals(activity.getString(R.string.file_name_exits), ShadowToast.getTextOfLatestToast());
        // The renamed path has no duration entry yet; registering it first lets the reloaded row
        // read a duration for the new name.
        File renamed = new File(videoDir, "sunset 2.mp4");
        ShadowMediaMetadataRetriever.addMetadata(renamed.getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        rename("sunset 2");
        assertEquals(activity.getString(R.string.toast_file_renamed), ShadowToast.getTextOfLatestToast());
        assertTrue(renamed.exists() && !sunset.exists());
        // The rename keeps the older modification time, so the file stays below beach in row 1.
        assertEquals("sunset 2", text(row(list, 1), R.id.tvNameVideo));

        menu(row(list, 0), R.id.imgMoreVideo, R.id.action_menu_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.deleteOK).performClick();
        idle();
        assertFalse(new File(videoDir, "beach.mp4").exists());
        assertEquals(1, videos.adapter.getItemCount());
        // With beach gone, the renamed video moves up to row 0.
        assertEquals("sunset 2", text(row(list, 0), R.id.tvNameVideo));
    }

    /**
     * The photo row menu offers the same detail, rename and delete actions as the video menu.
     */
    @Test
    public void aPhotoRowMenuShowsDetailsRenamesAndDeletes() throws IOException {
        File photo = photo("party", 1_800_000_000_000L);
        StudioFragment studio = open(new StudioFragment());
        StudioPhotoFragment photos = child(studio, StudioPhotoFragment.class);
        RecyclerView list = photos.recyclerView;

        menu(row(list, 0), R.id.imgMorePhoto, R.id.action_menu_detail);
        View detail = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Created: " + date(1_800_000_000_000L), text(detail, R.id.tvCreateTimeDetail));

        menu(row(list, 0), R.id.imgMorePhoto, R.id.action_menu_rename);
        // An empty name is refused with the same toast as a name the filter empties.
        rename("");
        assertEquals(activity.getString(R.string.name_cannot_blank), ShadowToast.getTextOfLatestToast());
        rename("dance");
        assertTrue(new File(photoDir, "dance.jpg").exists() && !photo.exists());
        assertEquals("dance", text(row(list, 0), R.id.tvNamePhoto));

        menu(row(list, 0), R.id.imgMorePhoto, R.id.action_menu_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.deleteOK).performClick();
        idle();
        assertFalse(new File(photoDir, "dance.jpg").exists());
        // Deleting the only photo brings the empty view back.
        assertEquals(View.VISIBLE, photos.emptyView.getVisibility());
    }

    /**
     * Taps on rows that lost their position during a reload must open nothing.
     */
    @Test
    public void aRowTouchedWhileItsListReloadsIsIgnored() throws IOException {
        video("beach", 65_000, 2_000_000_000_000L);
        photo("party", 1_800_000_000_000L);
        StudioFragment studio = open(new StudioFragment());
        View videoRow = row(child(studio, StudioVideoFragment.class).recyclerView, 0);
        View photoRow = row(child(studio, StudioPhotoFragment.class).recyclerView, 0);

        // The reloaded lists rebind their rows at the next frame; until then the rows have no
        // position.
        ShadowChoreographer.setPaused(true);
        // Pausing the choreographer holds frame callbacks, so the rows stay unbound while looper
        // tasks still run.
        studio.reloadVideos();
        studio.reloadPhotos();
        idle();
        videoRow.performClick();
        videoRow.performLongClick();
        photoRow.performLongClick();
        idle();
        // No click or long click opened a screen, so the studio is still on top.
        assertSame(studio, top());
    }

    /**
     * A hidden checkbox counts as unchecked, so rows outside selection mode never pass.
     */
    static boolean checked(View row, int checkboxId) {
        CheckBox box = row.findViewById(checkboxId);
        return box.getVisibility() == View.VISIBLE && box.isChecked();
    }

    /**
     * Checks case-insensitive filtering, selection, share and delete from the search screen.
     */
    @Test
    public void searchFiltersVideosByNameAndSharesOrDeletesTheSelected() throws IOException {
        File beach = video("Beach day", 65_000, 2_000_000_000_000L);
        video("sunset", 5_000, 1_900_000_000_000L);
        StudioFragment studio = open(new StudioFragment());
        // The studio's search button opens SearchFragment over videos.
        studio.searchButton.performClick();
        idle();
        SearchFragment search = (SearchFragment) top();
        RecyclerView list = search.rvSearch;
        assertEquals(2, search.videoAdapter.getItemCount());

        // The filter runs as the text changes, without idle, so counts change at once.
        search.edtSearch.setText("sun");
        assertEquals(1, search.videoAdapter.getItemCount());
        // The cancel icon clears the query and brings back the full list.
        search.imgCancel.performClick();
        assertEquals(2, search.videoAdapter.getItemCount());
        // EAC matches Beach day, so matching ignores case and looks anywhere in the name.
        search.edtSearch.setText("EAC");
        assertEquals(1, search.videoAdapter.getItemCount());
        assertEquals("Beach day", text(row(list, 0), R.id.tvNameVideo));

        // A long press starts selection; a tap ticks the row; share sends it and ends selection.
        row(list, 0).performLongClick();
        // The selection bar replaces the search bar while selecting.
        assertEquals(View.VISIBLE, search.layoutMultiSelect.getVisibility());
        row(list, 0).performClick();
        assertTrue(checked(row(list, 0), R.id.checkboxVideo));
        search.imgShare.performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", share.getType());
        assertStream(share, beach);
        // Sharing ends selection and shows the search bar again.
        assertEquals(View.VISIBLE, search.layoutSearch.getVisibility());

        // Back leaves selection mode and stays on search.
        row(list, 0).performLongClick();
        // In selection mode Back only leaves selection; the search screen is not popped.
        activity.onBackPressed();
        idle();
        assertSame(search, top());
        assertEquals(View.VISIBLE, search.layoutSearch.getVisibility());

        row(list, 0).performLongClick();
        row(list, 0).performClick();
        // Deletes the selected row after the dialog confirms.
        search.imgDelete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.deleteOK).performClick();
        idle();
        assertFalse(beach.exists());
        assertEquals(activity.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        // The filtered list is now empty, so the no-data text shows.
        assertEquals(View.VISIBLE, search.tvNoData.getVisibility());
        // The studio's video tab reloaded too and keeps only sunset.
        assertEquals(1, child(studio, StudioVideoFragment.class).adapter.getItemCount());
    }

    /**
     * Several selected photos go out as one multiple-send with their streams in row order.
     */
    @Test
    public void searchSharesSeveralSelectedPhotos() throws IOException {
        File party = photo("party", 1_800_000_000_000L);
        File parade = photo("parade", 1_700_000_000_000L);
        photo("sea", 1_600_000_000_000L);
        // The argument 1 opens search over photos, as the photo adapter and photo checkbox used
        // below show.
        SearchFragment search = open(SearchFragment.newInstance(1));
        RecyclerView list = search.rvSearch;

        // par matches party and parade but not sea; rows are newest first.
        search.edtSearch.setText("par");
        assertEquals(2, search.photoAdapter.getItemCount());
        // The long press only starts selection; the next two taps tick rows 0 and 1.
        row(list, 0).performLongClick();
        row(list, 0).performClick();
        row(list, 1).performClick();
        assertTrue(checked(row(list, 1), R.id.checkboxPhoto));
        search.imgShare.performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("image/*", share.getType());
        // Streams come in row order, party then parade.
        assertEquals(java.util.Arrays.asList(UriPathUtils.getFileUri(activity, party), UriPathUtils.getFileUri(activity, parade)),
                share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    /**
     * Select-all must tick every row; share and delete do nothing while nothing is picked.
     */
    @Test
    public void multiSelectSelectsAllThenSharesAndDeletes() throws IOException {
        File beach = video("beach", 65_000, 2_000_000_000_000L);
        File sunset = video("sunset", 5_000, 1_900_000_000_000L);
        StudioFragment studio = open(new StudioFragment());
        studio.multiSelectButton.performClick();
        idle();
        MultiSelectFragment multi = (MultiSelectFragment) top();

        // With nothing selected share only shows a toast.
        multi.shareButton.performClick();
        assertEquals(activity.getString(R.string.no_file_selected), ShadowToast.getTextOfLatestToast());
        multi.deleteButton.performClick();
        // No dialog has been shown in this test, so null proves delete did not ask.
        assertNull(ShadowDialog.getLatestDialog());

        multi.selectAllView.performClick();
        // The title counts the selected files, here both videos.
        assertEquals("Select files (2)", multi.selectedCountView.getText().toString());
        assertTrue(checked(row(multi.recyclerView, 0), R.id.checkboxVideo));
        assertTrue(checked(row(multi.recyclerView, 1), R.id.checkboxVideo));
        multi.shareButton.performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("video/*", share.getType());

        multi.deleteButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.deleteOK).performClick();
        idle();
        assertFalse(beach.exists() || sunset.exists());
        // After everything is deleted the empty view shows and select-all is hidden.
        assertEquals(View.VISIBLE, multi.emptyView.getVisibility());
        assertEquals(View.GONE, multi.selectAllView.getVisibility());
        // The studio below reloaded as well and shows its empty view.
        assertEquals(View.VISIBLE, child(studio, StudioVideoFragment.class).emptyView.getVisibility());
    }

    /** Swaps the file for a folder with a file in it, which delete() cannot remove. */
    static void undeletable(File file) {
        // File.delete fails on a non-empty folder, so the app's delete fails while the path still
        // exists.
        assertTrue(file.delete() && new File(file, "kept").mkdirs());
    }

    /**
     * Confirms the delete dialog and expects the failure toast instead of a success.
     */
    void assertDeleteFails(View deleteButton) {
        deleteButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.deleteOK).performClick();
        idle();
        assertEquals(activity.getString(R.string.cannot_delete_file), ShadowToast.getTextOfLatestToast());
    }

    /**
     * A failed delete is reported from multi-select for videos, for photos, and from search.
     */
    @Test
    public void aSelectedFileThatCannotBeDeletedIsReported() throws IOException {
        File beach = video("beach", 65_000, 2_000_000_000_000L);
        File party = photo("party", 1_800_000_000_000L);
        StudioFragment studio = open(new StudioFragment());
        studio.multiSelectButton.performClick();
        idle();
        MultiSelectFragment videos = (MultiSelectFragment) top();
        videos.selectAllView.performClick();
        // Made undeletable after select-all, so the selection still holds the path.
        undeletable(beach);
        assertDeleteFails(videos.deleteButton);

        activity.onBackPressed();
        idle();
        // A long press on a studio photo row opens multi-select for photos.
        row(child(studio, StudioPhotoFragment.class).recyclerView, 0).performLongClick();
        idle();
        MultiSelectFragment photos = (MultiSelectFragment) top();
        photos.selectAllView.performClick();
        undeletable(party);
        assertDeleteFails(photos.deleteButton);

        // A new photo is made here so the search screen has a fresh file to select.
        File sea = photo("sea", 1_600_000_000_000L);
        SearchFragment search = open(SearchFragment.newInstance(1));
        row(search.rvSearch, 0).performLongClick();
        row(search.rvSearch, 0).performClick();
        undeletable(sea);
        assertDeleteFails(search.imgDelete);
    }

    /**
     * A long press opens multi-select without ticking anything; a tap there ticks the row.
     */
    @Test
    public void aLongPressOnAStudioPhotoOpensMultiSelectWhereATapSelectsIt() throws IOException {
        File photo = photo("party", 1_800_000_000_000L);
        photo("sea", 1_600_000_000_000L);
        StudioFragment studio = open(new StudioFragment());
        row(child(studio, StudioPhotoFragment.class).recyclerView, 0).performLongClick();
        idle();
        MultiSelectFragment multi = (MultiSelectFragment) top();

        row(multi.recyclerView, 0).performClick();
        // The long press on the studio row itself did not select, so one tap gives a count of 1.
        assertEquals("Select files (1)", multi.selectedCountView.getText().toString());
        assertTrue(checked(row(multi.recyclerView, 0), R.id.checkboxPhoto));
        multi.shareButton.performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        // Row 0 is party, the newer photo, so the single stream is its Uri.
        assertStream(share, photo);
    }
}
