/*
 * Lets the user pick media files and returns them to the calling activity. launch nests the
 * maximum count and media type inside a Bundle; onCreate copies them into static fields, starts
 * fresh static lists for selected files and albums, shows MediaPickerFragment and creates
 * refreshHandler. The fragments share this static state, and a MSG_REFRESH message sent to
 * refreshHandler makes every attached MediaPickerFragment refresh. finishWithResult sends the
 * selected files back as Parcelables, and onDestroy sets the shared statics to null, so they are
 * usable only while an instance is alive.
 */
package com.garlabex.mygallery.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.garlabex.mygallery.bean.FileItemMedia;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import app.gallery.picker.R;
import app.gallery.fragment.CameraFragment;
import app.gallery.fragment.MediaPickerFragment;
import app.gallery.fragment.PreviewFragment;
import app.gallery.model.AlbumModel;

import java.util.ArrayList;
import java.util.List;

public class MediaPickerActivity extends AppCompatActivity {
    /**
     * The only message what value refreshHandler acts on.
     */
    public static final int MSG_REFRESH = 1;

    public static final String EXTRA_MAX_FILE_SELECTED_KEY = "KEY_EXTRA_MAX_FILE_SELECTED";

    public static final String BUNDLE_MEDIA_PICKER_KEY = "KEY_BUNDLE_MEDIA_PICKER";
    public static final String INTENT_RESULT_FROM_MEDIA_KEY = "KEY_INTENT_RESULT_FROM_MEDIA";

    public static final int REQUEST_CODE_PICK = 17;

    public static final int MEDIA_TYPE_ALL = 0;
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    public static final String EXTRA_MEDIA_TYPE_KEY = "extra_media_type";
    public static final String EXTRA_DATA_KEY = "extra_data";
    /**
     * Static and shared with the fragments; set in onCreate and nulled in onDestroy, so code
     * running after destroy must check for null.
     */
    public static ArrayList<FileItemMedia> selectedFiles;
    public static List<AlbumModel> albums;
    /**
     * Keeps its last value across launches unless an intent bundle overwrites it.
     */
    public static int maxSelected = 1;
    public static int mediaType;
    public static Handler refreshHandler;
    public AdView adView;
    public FrameLayout adContainer;

    /**
     * The values go inside a nested Bundle under EXTRA_DATA_KEY, which is where onCreate looks for
     * them.
     */
    public static void launch(Activity activity, int maxSelected, int mediaType, int requestCode) {
        Intent intent = new Intent(activity, MediaPickerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_MAX_FILE_SELECTED_KEY, maxSelected);
        bundle.putInt(EXTRA_MEDIA_TYPE_KEY, mediaType);
        intent.putExtra(EXTRA_DATA_KEY, bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void refreshFragments(MediaPickerActivity mediaPickerActivity) {
        mediaPickerActivity.notifyFragments();
    }

    /**
     * Both this and replaceFragment push a back stack entry named by the fragment's class name,
     * which popFragmentBackStack relies on.
     */
    public void showFragment(Fragment fragment) {
        String fragmentName = fragment.getClass().getName();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.mediaLayout, fragment);
        ft.addToBackStack(fragmentName);
        ft.commit();
    }

    public void replaceFragment(Fragment fragment) {
        String fragmentName = fragment.getClass().getName();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.mediaLayout, fragment);
        ft.addToBackStack(fragmentName);
        ft.commit();
    }

    private void popFragmentBackStack(Fragment fragment) {
        String fragmentName = fragment.getClass().getName();
        // POP_BACK_STACK_INCLUSIVE removes the named entry too, not just the entries above it.
        getSupportFragmentManager().popBackStack(fragmentName, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * The picker finishes the activity rather than popping its own replace entry, which would
     * leave the container empty; preview and camera are popped by name. For any other fragment
     * back does nothing, and an exception finishes the activity.
     */
    @Override
    public void onBackPressed() {
        try {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.mediaLayout);
            if (fragment instanceof MediaPickerFragment) {
                finish();
            } else if (fragment instanceof PreviewFragment) {
                popFragmentBackStack(fragment);
            } else if (fragment instanceof CameraFragment) {
                popFragmentBackStack(fragment);
            }
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_media_picker);
        // The ad view is set up before the intent is read, so an error here stops the picker from
        // starting.
        initAdView();
        Bundle intentBundle = getIntent().getBundleExtra(EXTRA_DATA_KEY);
        if (intentBundle != null) {
            // getInt returns 0 when a key is missing, so a bundle without these keys sets
            // maxSelected and mediaType to 0.
            maxSelected = intentBundle.getInt(EXTRA_MAX_FILE_SELECTED_KEY);
            mediaType = intentBundle.getInt(EXTRA_MEDIA_TYPE_KEY);
        }
        // New lists on every create discard any selection left over from an earlier instance.
        selectedFiles = new ArrayList<>();
        albums = new ArrayList<>();
        replaceFragment(new MediaPickerFragment());
        initHandler();
    }

    @Override
    public void onDestroy() {
        selectedFiles = null;
        albums = null;
        refreshHandler = null;
        // adView is created in onCreate, so it is assumed non-null here.
        adView.destroy();
        super.onDestroy();
    }

    public void finishWithResult() {
        // With nothing selected, a toast is shown and the activity stays open with no result set.
        if (selectedFiles.size() == 0) {
            Toast.makeText(this, getString(R.string.no_file_selected), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The list can be stored directly because FileItemMedia is Parcelable.
        bundle.putParcelableArrayList(BUNDLE_MEDIA_PICKER_KEY, selectedFiles);
        intent.putExtra(INTENT_RESULT_FROM_MEDIA_KEY, bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();

        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The banner width is in dp: for example, 1080 pixels at density 3.0 gives 360.
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void loadAd() {
        final String MY_DEVICE_ID = "YOUR_TEST_DEVICE_ID";
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(MY_DEVICE_ID).build();
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    private void notifyFragments() {
        // Only fragments that are attached and are MediaPickerFragment are refreshed; others are
        // skipped.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isAdded() && fragment instanceof MediaPickerFragment) {
                ((MediaPickerFragment) fragment).refresh();
            }
        }
    }

    private void initAdView() {
        // The layout must contain this container, or addView below throws.
        adContainer = findViewById(R.id.admob_media);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_ad_id));
        adContainer.addView(adView);
        loadAd();
    }

    @SuppressLint("HandlerLeak")
    private void initHandler() {
        // The no-argument Handler binds to the Looper of the thread running onCreate, so messages
        // are handled on the main thread.
        refreshHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Messages other than MSG_REFRESH are ignored.
                switch (msg.what) {
                    case MSG_REFRESH: {
                        refreshFragments(MediaPickerActivity.this);
                        break;
                    }
                }
            }
        };
    }
}
