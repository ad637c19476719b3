package com.garlabex.videoeffects.ui.activity;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.garlabex.videomaker.effects.R;

import app.camera.filter.SearchFragment;
import app.camera.filter.StudioFragment;
import app.core.config.AppConfig;

/** Hosts every app screen as a fragment in R.id.myLayout. */
public class MainActivity extends AppCompatActivity {
    /** Screens send 1 when the saved photos change and 2 when the saved videos change. */
    public static Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AppConfig.basePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        handler = new Handler(Looper.getMainLooper(), this::onMediaChanged);
    }

    /** Adds on top of the current screen; the back-stack entry is named after the fragment class. */
    public void addFragment(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.myLayout, fragment);
        ft.addToBackStack(fragment.getClass().getName());
        ft.commit();
    }

    /** Clears the back stack and shows the fragment in its place. */
    public void replaceFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fm.beginTransaction().replace(R.id.myLayout, fragment).commit();
    }

    /** Message 1 (photos changed) or 2 (videos changed) reloads that list of a shown StudioFragment. */
    private boolean onMediaChanged(Message msg) {
        if (!StudioFragment.isStudioShown) {
            return true;
        }
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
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

    @Override
    public void onBackPressed() {
        Fragment top = getSupportFragmentManager().findFragmentById(R.id.myLayout);
        // Back in search's selection mode only leaves the selection.
        if (top instanceof SearchFragment && !SearchFragment.isSearchMode) {
            ((SearchFragment) top).exitSelectionMode();
            return;
        }
        super.onBackPressed();
    }
}
