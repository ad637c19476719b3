package com.garlabex.videoeffects.ui.activity;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.garlabex.videomaker.effects.R;

import app.ads.ExitManager;
import app.ads.InterstitialManager;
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
        AppConfig.basePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        handler = new Handler(Looper.getMainLooper());
        initAds();
    }

    /** Starts the interstitial and builds the exit flow, whose callback finishes the activity. */
    private void initAds() {
        InterstitialManager.init(getApplicationContext(), getString(R.string.interstitial_ad_id));
        exitManager = new ExitManager.ExitBuilder(this, getString(R.string.app_name), this::finish).build();
    }

    /** With nothing on the back stack, back goes to the rate or exit dialog. */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            exitManager.handleBackPress();
            return;
        }
        super.onBackPressed();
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
}
