/*
 * Loads one photo path from the launching intent into the layout's image view through Glide.
 */
package com.garlabex.videoeffects.ui.activity;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.garlabex.videomaker.effects.R;

/**
 * Shows the photo at the path given under KEY_PHOTO_PATH full-screen in a zoomable view. Back
 * finishes it.
 */
public class PreviewActivity extends AppCompatActivity {
    public static final String KEY_PHOTO_PATH = "KEY_PHOTO_PATH";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        ImageView photoView = findViewById(R.id.photoPreview);
        String path = getIntent().getStringExtra(KEY_PHOTO_PATH);
        // Without the extra nothing is loaded, and the view stays empty.
        if (path != null) {
            // Glide.with(this) ties the request to this activity's lifecycle, so it stops when the
            // activity is destroyed.
            Glide.with(this).load(path).into(photoView);
        }
    }
}
