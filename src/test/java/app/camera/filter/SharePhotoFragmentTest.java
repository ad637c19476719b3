/*
 * Covers the save and share screen for a saved photo and for a saved video. Before each test,
 * StudioTest clears the file-provider roots, then MainActivity is built and idled. Each test
 * writes its file into the Photo or Video folder under AppConfig.basePath, shows the screen
 * through show(), and clicks its buttons. Sharing to a named app depends on that package being
 * installed in the shadow package manager, while the general share row targets no package. Tapping
 * the preview opens PreviewActivity for a photo and DisplayVideoFragment for a video.
 */
package app.camera.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garlabex.mygallery.utils.photoview.PhotoView;
import com.garlabex.videoeffects.ui.activity.MainActivity;
import com.garlabex.videoeffects.ui.activity.PreviewActivity;
import com.garlabex.videomaker.effects.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.core.config.AppConfig;

/** The save and share screen, shown over Home the way the camera screen adds it. */
@RunWith(RobolectricTestRunner.class)
public class SharePhotoFragmentTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        StudioTest.clearFileProviderRoots();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void photoSharesToInstalledAppsAndOpensFullScreen() throws IOException {
        File photo = new File(AppConfig.basePath, "GlitchVideoMaker_Acme/Photo/20240101_120000.jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // An 8x8 JPEG is enough for the screen to load its preview.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // false marks a photo, so the video-only share row and the play icon stay hidden.
        View root = show(SharePhotoFragment.newInstance(photo.getPath(), false));
        assertEquals("Save & Share", ((TextView) root.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.layout_youtube).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.img_play).getVisibility());

        root.findViewById(R.id.layout_instagram).performClick();
        // Without the target package installed, the click only shows the need_install_app toast
        // and starts nothing.
        assertEquals(activity.getString(R.string.need_install_app), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        // Once the package is installed in the shadow package manager, the same click starts an
        // intent wrapping a SEND aimed at that package, with an image type and a Uri stream.
        shadowOf(activity.getPackageManager()).installPackage(instagram);
        root.findViewById(R.id.layout_instagram).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.instagram.android", share.getPackage());
        assertEquals("image/*", share.getType());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM) instanceof Uri);

        root.findViewById(R.id.layout_more).performClick();
        Intent more = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, more.getAction());
        // The general share row leaves the package unset, so any app can take it.
        assertEquals(null, more.getPackage());

        root.findViewById(R.id.img_photo).performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(photo.getPath(), preview.getStringExtra("KEY_PHOTO_PATH"));
        // The preview intent is replayed into a real PreviewActivity, which shows a PhotoView and
        // finishes on back.
        ActivityController<PreviewActivity> controller = Robolectric.buildActivity(PreviewActivity.class, preview).setup();
        assertTrue(controller.get().findViewById(R.id.photoPreview) instanceof PhotoView);
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());

        // Home pops everything back to HomeFragment.
        root.findViewById(R.id.img_home).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(top() instanceof HomeFragment);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void videoShowsYoutubeAndOpensTheVideoScreen() throws IOException {
        File video = new File(AppConfig.basePath, "GlitchVideoMaker_Acme/Video/20240101_120000.mp4");
        video.getParentFile().mkdirs();
        // An empty file is enough, because ShadowMediaPlayer takes the 3000 ms duration and zero
        // preparation delay from the MediaInfo registered under the absolute path.
        new FileOutputStream(video).close();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        show(SharePhotoFragment.newInstance(video.getPath(), true));
        // Rebuilt by the system (here a rotation), the screen keeps its video.
        controller.recreate();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
        // The recreated activity holds a new fragment instance, so the root view is looked up
        // again rather than taken from show().
        View root = top().getView();
        root.findViewById(R.id.layout_more).performClick();
        Intent more = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", more.getType());
        assertEquals(View.VISIBLE, root.findViewById(R.id.layout_youtube).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.img_play).getVisibility());

        root.findViewById(R.id.img_photo).performClick();
        ShadowLooper.idleMainLooper();
        // Tapping the preview opens DisplayVideoFragment with the same path.
        assertEquals(video.getPath(), ((DisplayVideoFragment) top()).filePath);
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        // After back leaves the video screen, btn_back on the share screen returns to home.
        root.findViewById(R.id.btn_back).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(top() instanceof HomeFragment);
    }

    /**
     * Adds the fragment, commits it by idling, and checks it is on top before returning its view.
     */
    private View show(SharePhotoFragment fragment) {
        activity.addFragment(fragment);
        ShadowLooper.idleMainLooper();
        assertEquals(fragment, top());
        return fragment.getView();
    }

    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.myLayout);
    }
}
