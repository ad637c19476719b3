/*
 * A single activity whose container R.id.myLayout holds a stack of fragments. Home is added once
 * without a back-stack entry, later screens go on top with entries named after their class, and
 * replaceFragment resets the stack to one screen. A static main-thread Handler lets screens signal
 * photo or video changes, which reload a visible StudioFragment. Back presses are routed by the
 * topmost fragment before falling back to the back stack or the exit dialogs. A picker result
 * opens the effects screen for the chosen file.
 */
package com.garlabex.videoeffects.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.garlabex.mygallery.bean.FileItemMedia;
import com.garlabex.mygallery.ui.activity.MediaPickerActivity;
import com.garlabex.videomaker.effects.R;

import java.io.File;
import java.util.ArrayList;

import app.ads.ExitManager;
import app.ads.InterstitialManager;
import app.camera.filter.DisplayPhotoFragment;
import app.camera.filter.DisplayVideoFragment;
import app.camera.filter.HomeFragment;
import app.camera.filter.CameraFilterFragment2;
import app.camera.filter.CameraFilterFragment;
import app.camera.filter.SearchFragment;
import app.camera.filter.SharePhotoFragment;
import app.camera.filter.StudioFragment;
import app.core.config.AppConfig;

/** Hosts every app screen as a fragment in R.id.myLayout. */
public class MainActivity extends AppCompatActivity {
    /** Screens send 1 when the saved photos change and 2 when the saved videos change. */
    public static Handler handler;
    /** The rate and exit dialogs shown on a back press from the first screen. */
    public ExitManager exitManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Set on each creation, before Home is added.
        AppConfig.basePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Recreated with each activity and bound to the main looper, so onMediaChanged runs on the
        // UI thread whichever thread sends.
        handler = new Handler(Looper.getMainLooper(), this::onMediaChanged);
        initAds();
        // After a recreation the fragment manager restores the stack itself; adding Home again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.myLayout, new HomeFragment()).commit();
        }
    }

    /** Starts the interstitial and builds the exit flow, whose callback finishes the activity. */
    private void initAds() {
        InterstitialManager.init(getApplicationContext(), getString(R.string.interstitial_ad_id));
        exitManager = new ExitManager.ExitBuilder(this, getString(R.string.app_name), this::finish).build();
    }

    /** Adds on top of the current screen; the back-stack entry is named after the fragment class. */
    public void addFragment(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // add keeps the screen below alive under the new one, and popping the entry uncovers it.
        ft.add(R.id.myLayout, fragment);
        ft.addToBackStack(fragment.getClass().getName());
        ft.commit();
    }

    /** Clears the back stack and shows the fragment in its place. */
    public void replaceFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        // Popping with a null name and INCLUSIVE removes every entry. The replace is queued after
        // it, so it lands on the emptied container.
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fm.beginTransaction().replace(R.id.myLayout, fragment).commit();
    }

    /** Message 1 (photos changed) or 2 (videos changed) reloads that list of a shown StudioFragment. */
    private boolean onMediaChanged(Message msg) {
        if (!StudioFragment.isStudioShown) {
            return true;
        }
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // getFragments lists only this manager's own fragments; isAdded skips any that is not
            // attached.
            if (fragment instanceof StudioFragment && fragment.isAdded()) {
                if (msg.what == 1) {
                    ((StudioFragment) fragment).reloadPhotos();
                } else if (msg.what == 2) {
                    ((StudioFragment) fragment).reloadVideos();
                }
            }
        }
        return true;
    }

    /**
     * Back goes by the screen on top: search's selection mode is left; the camera screen steps its
     * tour, closes its open list or asks before leaving; with nothing on the back stack (Home) the
     * rate or exit dialog comes; otherwise the top screen is popped, and a camera screen that comes
     * back on top drops the paths of files deleted meanwhile.
     */
    @Override
    public void onBackPressed() {
        // findFragmentById returns the fragment most recently added to the container, so this is
        // the screen on top.
        Fragment top = getSupportFragmentManager().findFragmentById(R.id.myLayout);
        // Back in search's selection mode only leaves the selection.
        if (top instanceof SearchFragment && !SearchFragment.isSearchMode) {
            ((SearchFragment) top).exitSelectionMode();
            return;
        }
        if (top instanceof CameraFilterFragment2) {
            ((CameraFilterFragment2) top).handleBack();
            return;
        }
        if (top instanceof CameraFilterFragment) {
            ((CameraFilterFragment) top).handleBack();
            return;
        }
        // No entries left means Home, which was added without an entry, is the only screen.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            exitManager.handleBackPress();
            return;
        }
        // Kept before popping so the newly exposed screen can be told which one closed.
        Fragment closed = top;
        // Pops the top entry at once, so the lookup below already sees the screen underneath.
        super.onBackPressed();
        top = getSupportFragmentManager().findFragmentById(R.id.myLayout);
        if (top instanceof CameraFilterFragment2) {
            ((CameraFilterFragment2) top).checkSavedFiles();
        }
        resumeEffectsScreen(closed);
    }

    /** The effects screen under a closed display, studio or share screen resumes its video. */
    private void resumeEffectsScreen(Fragment closed) {
        Fragment top = getSupportFragmentManager().findFragmentById(R.id.myLayout);
        // Nothing is done unless an effects screen is on top and something was actually popped off
        // it.
        if (!(top instanceof CameraFilterFragment) || top == closed) {
            return;
        }
        // A closed share screen leads to resumePreview, and a closed display or studio screen to
        // refreshAfterPreview; other closed screens lead to neither.
        if (closed instanceof SharePhotoFragment) {
            ((CameraFilterFragment) top).resumePreview();
        } else if (closed instanceof DisplayPhotoFragment || closed instanceof DisplayVideoFragment
                || closed instanceof StudioFragment) {
            ((CameraFilterFragment) top).refreshAfterPreview();
        }
    }

    /** Request 17 is the media picker opened from Home; every result also reaches the fragments. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick with data is handled; a missing bundle or an empty list does
        // nothing.
        if (requestCode == MediaPickerActivity.REQUEST_CODE_PICK && resultCode == RESULT_OK && data != null) {
            Bundle bundle = data.getBundleExtra(MediaPickerActivity.INTENT_RESULT_FROM_MEDIA_KEY);
            ArrayList<FileItemMedia> files = bundle == null ? null
                    : bundle.getParcelableArrayList(MediaPickerActivity.BUNDLE_MEDIA_PICKER_KEY);
            if (files != null && !files.isEmpty()) {
                // Only the first picked file opens, passed as a file URI string built from its
                // path.
                FileItemMedia media = files.get(0);
                addFragment(CameraFilterFragment.newInstance(media.getMediaType(),
                        Uri.fromFile(new File(media.getPath())).toString()));
            }
        }
    }
}
