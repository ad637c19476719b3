/*
 * Runs a live camera preview through a filter pipeline that holds one colour filter from a LUT
 * list and one glitch effect, and records video or captures photos from that output. onResume
 * opens the camera. configureCamera picks the preview and picture sizes, and openCamera builds the
 * pipeline, finds its VideoRecorder target and wires the recording callbacks that drive the record
 * UI. A horizontal item strip serves either filter mode or glitch mode, and a touch listener on
 * the root view sets the active effect's intensity; both work through filterIndex, glitchIndex,
 * currentFilter and currentGlitch. showcaseStep is shared by the tour button and handleBack, and
 * lastActionTime keeps record start and stop more than 1.5 seconds apart.
 */
package app.camera.filter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.garlavik.ezfilter.core.environment.SurfaceFitView;
import cn.garlavik.ezfilter.core.environment.TextureFitView;

import com.garlabex.videoeffects.ui.activity.MainActivity;
import com.garlabex.videomaker.effects.R;

import camera.pipeline.FilterFactory;
import camera.pipeline.render.FilterPipeline;
import camera.pipeline.filter.GlFilter;
import gpu.pipeline.RenderTarget;
import camera.pipeline.render.view.fit.ScaleType;
import camera.pipeline.media.record.RecordingCallback;
import camera.pipeline.media.record.VideoRecorder;

import app.ads.InterstitialManager;
import app.core.config.AppConfig;
import app.core.model.ItemOption;
import app.core.ui.BaseFragment;
import app.core.ui.PermissionUtils;
import app.effects.catalog.DebugLog;
import app.effects.catalog.FilterCatalog;
import app.effects.catalog.MediaUtils;
import app.effects.catalog.SizeUtils;
import app.effects.catalog.TimeUtils;
import app.video.gallery.FilterAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CameraFilterFragment2 extends BaseFragment implements View.OnClickListener, FilterAdapter.OnFilterSelectedListener {
    /**
     * Opened in openCamera and set back to null by releaseCamera, so code that runs while paused,
     * such as toggleFlash, must check it for null.
     */
    public Camera camera;
    /**
     * Written by OrientationListener with a value snapped to 0, 90, 180 or 270; it starts at 0, so
     * the first reading only replaces it once it is 50 or more degrees away.
     */
    public int orientationDegrees;
    /**
     * Exactly one of the two fit views is used: the surface view on Lollipop and later, the
     * texture view below that; bindViews, configureCamera and openCamera all branch on the same
     * SDK check.
     */
    public SurfaceFitView surfaceFitView;
    public TextureFitView textureFitView;
    public static final int DEFAULT_COUNT = 5;
    /**
     * Index into glitchEffects, and into filterItems while glitch mode is on; index 0 gets no
     * intensity control (its seek bar is hidden), and the shuffle queue never contains it.
     */
    public int glitchIndex = 0;
    public List<GlFilter> glitchEffects;
    /**
     * Intensity in 0..1, mirrored on the glitch seek bar as 0..100; it is reset to 0.5 whenever a
     * different effect is chosen.
     */
    public float glitchProgress = 0.5f;
    public float filterProgress = 0.5f;
    /**
     * The instance currently added to the pipeline; it is kept so the same object can be removed
     * before the next one is added.
     */
    public GlFilter currentGlitch;
    public GlFilter currentFilter;
    /**
     * Rebuilt on every openCamera call, so each resume or camera flip replaces it together with
     * its recorder target.
     */
    public FilterPipeline pipeline;

    /**
     * Index into filterEffects and, in filter mode, into filterItems; as with glitchIndex, 0 hides
     * the intensity seek bar.
     */
    public int filterIndex = 0;

    public final int FACING_BACK = 1;
    public final int FACING_FRONT = 2;

    public ImageView hideCameraButton;
    public ImageView touchButton;
    public ImageView switchCameraButton;
    public ImageView switchVideoButton;
    public ImageView switchPhotoButton;
    public ImageView audioButton;
    public ImageView flipCameraButton;
    public ImageView previewImage;
    public ImageView flashButton;
    public ImageView cameraButton;
    public ImageView filterButton;
    public ImageView glitchButton;
    public SeekBar glitchSeekBar;
    public SeekBar filterSeekBar;
    public TextView recordTimeText;
    public ImageView recordCircle;
    /**
     * Shown when a recording is stopped by the user and dismissed in onRecordStopped's normal
     * path; it is not cancelable, so that path is the only one that closes it.
     */
    public ProgressDialog progressDialog;

    public RecyclerView filterListView;
    public FilterAdapter filterAdapter;
    public ShowcaseView showcaseView;
    public RelativeLayout.LayoutParams showcaseButtonLayout;

    public OrientationListener orientationListener;

    /**
     * Camera index passed to Camera.open; index 1 gets the mirrored rotation in configureCamera,
     * and only index 0 may use the torch.
     */
    public int cameraId = 0;

    /**
     * Filled from SizeUtils.chooseSize; if that returns null the previous values, initially 0, are
     * kept.
     */
    public int previewWidth = 0;
    public int previewHeight = 0;
    public boolean touchMode = false;
    /**
     * Selects what the shutter button does: true records video through the recorder, false grabs
     * one frame from the pipeline as a photo.
     */
    public boolean videoMode = true;
    public boolean flashOn = false;
    public boolean audioEnabled = true;
    public boolean filterMode = false;

    public boolean glitchMode = false;
    /**
     * Holds the result of recorder.startRecording and is cleared in onRecordStopped, so it stays
     * true while the recorder runs.
     */
    public boolean recording = false;
    /**
     * Set by onPause when it stops a recording that began less than 1.5 seconds earlier;
     * onRecordStopped then deletes that clip instead of keeping it.
     */
    public boolean recordStopped = false;
    /**
     * Time of the last accepted photo capture; -1 means none yet, so the first capture is never
     * throttled.
     */
    public long lastClickTime = -1L;
    /**
     * Glitch indices still to be drawn by the shuffle button, in random order; it is refilled only
     * once it runs empty.
     */
    public List<Integer> shuffleQueue = new ArrayList<>();

    /**
     * Created at the end of openCamera and posted by onRecordStarted; it reposts itself every
     * second until onRecordStopped removes it.
     */
    public Runnable recordTimerTask;
    public long recordElapsedMs = 0L;
    /**
     * Time of the last accepted record start or stop, used for the 1.5 second spacing in
     * startVideoRecord, stopVideoRecord and onPause.
     */
    public long lastActionTime = 0L;
    /**
     * Created on the thread that constructs the fragment, so the record timer ticks there; the
     * timer touches a TextView, which needs the main thread.
     */
    public Handler uiHandler = new Handler();

    public Camera.Parameters cameraParameters;
    /**
     * Backs the adapter; refreshFilterList replaces its contents, and its positions match
     * filterEffects in filter mode and glitchEffects in glitch mode.
     */
    public List<ItemOption> filterItems = new ArrayList<>();
    /**
     * Tour step, advanced with a pre-increment by both the showcase button and handleBack.
     */
    public int showcaseStep = 0;

    // 1: touch drags the glitch seek bar, 2: the filter seek bar, -1: none
    public int seekMode = -1;

    /**
     * LUT filters; the entry at filterIndex is the one placed in each newly built pipeline.
     */
    public List<GlFilter> filterEffects;

    /**
     * True when the chosen preview size was kept as is rather than forced to 1280x720; openCamera
     * resizes the preview view to 16:9 only when it is false.
     */
    public boolean fixedAspect = false;
    /**
     * Path of the latest clip; an empty string means there is none, and previewImage then opens
     * the studio instead of a player.
     */
    public String videoPath = "";
    public String photoPath = "";
    /**
     * Last clip that finished normally, restored into videoPath when a too-short clip is deleted.
     */
    public String lastVideoPath = "";
    public String videoTimestamp = "";
    public VideoRecorder recorder;
    public String photoTimestamp = "";
    /**
     * Both must be granted in onResume, or the host activity is finished.
     */
    public String[] requiredPermissions = {
            Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates; views are bound and set up in onViewCreated once the hierarchy exists.
        return inflater.inflate(R.layout.fragment_camera_filter, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews must run first because setListeners dereferences the view fields that it
        // assigns.
        bindViews(view);
        setListeners();
    }

    /**
     * Checks the device as a whole, not the open camera, which is why flipCamera also requires
     * cameraId 0 before showing the flash button.
     */
    private boolean hasFlash() {
        return activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * Accent tint while glitch mode is on, white otherwise; SRC_IN recolours the icon's opaque
     * pixels only.
     */
    private void updateGlitchTint() {
        int tint = glitchMode
                ? ContextCompat.getColor(activity, R.color.colorAccent)
                : ContextCompat.getColor(activity, R.color.colorWhite);
        glitchButton.setColorFilter(tint, PorterDuff.Mode.SRC_IN);
    }

    private void updateAudioIcon() {
        audioButton.setImageResource(audioEnabled ? R.drawable.ic_recor : R.drawable.ic_recor_none);
    }

    /**
     * Shows the thumbnail of the last saved clip or photo for the current mode, with ic_gallery as
     * the placeholder; the audio toggle only makes sense for video, so photo mode hides it.
     */
    private void updateModeIcons() {
        RequestOptions options = new RequestOptions().centerCrop()
                .placeholder(R.drawable.ic_gallery)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(false);

        if (videoMode) {
            switchCameraButton.setImageResource(R.drawable.ic_switch_video);
            cameraButton.setImageResource(R.drawable.ic_video_play);
            audioButton.setVisibility(View.VISIBLE);
            Glide.with(activity).load(videoPath)
                    .apply(options)
                    .into(previewImage);
        } else {
            switchCameraButton.setImageResource(R.drawable.ic_switch_photo);
            cameraButton.setImageResource(R.drawable.ic_camera);
            audioButton.setVisibility(View.GONE);
            Glide.with(activity).load(photoPath)
                    .apply(options)
                    .into(previewImage);
        }
    }

    private void updateTouchIcon() {
        touchButton.setImageResource(touchMode ? R.drawable.ic_touch : R.drawable.ic_touch_none);
    }

    private void updateFilterTint() {
        int tint = filterMode
                ? ContextCompat.getColor(activity, R.color.colorRed)
                : ContextCompat.getColor(activity, R.color.colorWhite);
        filterButton.setColorFilter(tint, PorterDuff.Mode.SRC_IN);
    }


    /**
     * All buttons share the fragment's onClick, which tells them apart by view id; the shuffle
     * button is wired separately in bindViews.
     */
    private void setListeners() {
        hideCameraButton.setOnClickListener(this);
        touchButton.setOnClickListener(this);
        switchCameraButton.setOnClickListener(this);
        switchPhotoButton.setOnClickListener(this);
        switchVideoButton.setOnClickListener(this);
        audioButton.setOnClickListener(this);
        flipCameraButton.setOnClickListener(this);
        previewImage.setOnClickListener(this);
        flashButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        glitchButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);

        glitchSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Seek bar 0..100 maps to 0..1, for example 37 becomes 0.37. The listener also
                // fires when code calls setProgress with a new value, so the resets in
                // onFilterSelected and the touch listener reach the filter this way too; bindViews
                // sets the start value before this listener exists.
                glitchProgress = (float) progress / 100;
                currentGlitch.setIntensity(glitchProgress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        filterSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Same 0..100 to 0..1 mapping for the LUT filter, applied to whichever instance
                // currentFilter holds at that moment.
                filterProgress = (float) progress / 100;
                currentFilter.setIntensity(filterProgress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Builds the guided tour with a custom end button; it starts on the preview thumbnail and
     * blocks every other touch until it is hidden.
     */
    private void showShowcase() {
        Button button = new Button(activity);
        button.setBackgroundResource(R.drawable.bg_buttom_show_case);
        button.setTextColor(Color.WHITE);

        TextPaint titlePaint = new TextPaint();
        titlePaint.setColor(Color.parseColor("#ffffff"));
        titlePaint.setTextSize(getResources().getDimensionPixelSize(R.dimen._15ssp));
        titlePaint.setFakeBoldText(true);

        showcaseButtonLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        showcaseButtonLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        float density = getResources().getDisplayMetrics().density;

        // 12 dp in pixels, for example 24 px on a screen with density 2.0.
        int margin = (int) (12 * density);
        showcaseButtonLayout.setMargins(margin, margin, margin, margin);

        // singleShot(0L) makes the library show this tour under id 0 only once, so later builds on
        // the same device may not show it.
        showcaseView = new ShowcaseView.Builder(activity)
                .withMaterialShowcase()
                .singleShot(0L)
                .blockAllTouches()
                .setStyle(R.style.CustomShowcaseTheme)
                .useDecorViewAsParent()
                .replaceEndButton(button)
                .setContentTitlePaint(titlePaint)
                .setTarget(new ViewTarget(R.id.imgPreview, activity))
                .setContentText(activity.getString(R.string.show_case_studio))
                .setContentTextPaint(titlePaint)
                .build();
        showcaseView.setButtonText(activity.getString(R.string.next));
        showcaseView.setButtonPosition(showcaseButtonLayout);
        showcaseView.overrideButtonClick(view -> {
            // Pre-increment means the first click shows step 1. This counter is shared with
            // handleBack, so the click and back paths stay in step.
            switch (++showcaseStep) {
                case 0:
                    showcaseView.setTarget(new ViewTarget(R.id.imgPreview, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_studio));
                    showcaseView.setButtonPosition(showcaseButtonLayout);
                    showcaseView.setButtonText(activity.getString(R.string.next));
                    break;
                // Without a flash the flash step is skipped: the extra increment moves the counter
                // from 1 to 2 and the record button is shown now, so the next click lands on step
                // 3.
                case 1:
                    if (!hasFlash()) {
                        showcaseStep++;
                        showcaseView.setTarget(new ViewTarget(R.id.imgCamera, activity));
                        showcaseView.setContentText(activity.getString(R.string.show_case_record));
                        showcaseView.setButtonPosition(showcaseButtonLayout);
                        showcaseView.setButtonText(activity.getString(R.string.next));
                    } else {
                        showcaseView.setTarget(new ViewTarget(R.id.imgFlash, activity));
                        showcaseView.setContentText(activity.getString(R.string.show_case_flash));
                        showcaseView.setButtonPosition(showcaseButtonLayout);
                        showcaseView.setButtonText(activity.getString(R.string.next));
                    }
                    break;
                case 2:
                    showcaseView.setTarget(new ViewTarget(R.id.imgCamera, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_record));
                    showcaseView.setButtonPosition(showcaseButtonLayout);
                    showcaseView.setButtonText(activity.getString(R.string.next));
                    break;
                case 3:
                    showcaseView.setTarget(new ViewTarget(R.id.imgGlitchFx, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_glitch));
                    showcaseView.setButtonPosition(showcaseButtonLayout);
                    showcaseView.setButtonText(activity.getString(R.string.next));
                    break;
                case 4:
                    showcaseView.setTarget(new ViewTarget(R.id.imgFilter, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_filters));
                    showcaseView.setButtonPosition(showcaseButtonLayout);
                    showcaseView.setButtonText(activity.getString(R.string.next));
                    break;
                case 5:
                    showcaseView.setTarget(new ViewTarget(R.id.imgRecord, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_audio));
                    showcaseView.setButtonPosition(showcaseButtonLayout);
                    showcaseView.setButtonText(activity.getString(R.string.next));
                    break;
                case 6:
                    showcaseView.setTarget(new ViewTarget(R.id.imgSwitchCamera, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_camera_mode));
                    showcaseView.setButtonPosition(showcaseButtonLayout);
                    showcaseView.setButtonText(activity.getString(R.string.next));
                    break;
                case 7:
                    showcaseView.setTarget(new ViewTarget(R.id.imgTouch, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_touch_mode));
                    showcaseView.setButtonPosition(showcaseButtonLayout);
                    showcaseView.setButtonText(activity.getString(R.string.done));
                    break;
                // Step 8 closes the tour; the counter keeps growing on later clicks, but no case
                // matches, so nothing else happens.
                case 8:
                    showcaseView.hide();
                    break;
            }
        });
    }

    /**
     * Filter and glitch modes are exclusive: turning one on turns the other off. Turning a mode
     * off leaves the seek bars and seekMode as they were.
     */
    private void toggleFilterMode() {
        filterMode = !filterMode;
        updateFilterTint();
        if (glitchMode) {
            glitchMode = !glitchMode;
            updateGlitchTint();
        }
        filterListView.setVisibility(filterMode ? View.VISIBLE : View.GONE);
        // Runs after both flags are settled, so the list is refilled from the catalog of the mode
        // that is now on.
        refreshFilterList();
        // The filter seek bar is only brought up for a real filter; at index 0 whatever bar was
        // showing stays.
        if (filterMode && filterIndex > 0) {
            seekMode = 2;
            glitchSeekBar.setVisibility(View.GONE);
            filterSeekBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mirror of toggleFilterMode for the glitch list; entering the mode with glitchIndex 0 changes
     * no seek bar.
     */
    private void toggleGlitchMode() {
        glitchMode = !glitchMode;
        updateGlitchTint();
        if (filterMode) {
            filterMode = !filterMode;
            updateFilterTint();
        }
        filterListView.setVisibility(glitchMode ? View.VISIBLE : View.GONE);
        refreshFilterList();
        if (glitchMode) {
            if (glitchIndex > 0) {
                seekMode = 1;
                glitchSeekBar.setVisibility(View.VISIBLE);
                filterSeekBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Enabling touch mode turns GlFilter.isActive on globally; the root touch listener then
     * switches it off while a finger is down.
     */
    private void toggleTouchGuide() {
        touchMode = !touchMode;
        if (touchMode) {
            // isActive is static on GlFilter, so it applies to every filter instance at once.
            GlFilter.isActive = 1;
            Toast.makeText(activity, activity.getString(R.string.touch_guide), Toast.LENGTH_SHORT).show();
        } else {
            GlFilter.isActive = 0;
        }
        updateTouchIcon();
    }

    /**
     * Only camera 0 gets the torch. Parameters are read fresh before turning it on, and flashOn
     * flips only if setParameters did not throw, so the icon keeps matching the last applied
     * state.
     */
    public void toggleFlash() {
        if (cameraId != 0) return;
        try {
            if (camera == null || cameraParameters == null) return;
            if (!flashOn) {
                cameraParameters = camera.getParameters();
                cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(cameraParameters);
            } else {
                cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(cameraParameters);
            }
            flashOn = !flashOn;
            updateFlashIcon();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without a flash on the device the button is hidden for good; otherwise its icon follows
     * flashOn.
     */
    private void updateFlashIcon() {
        if (!hasFlash()) {
            flashButton.setVisibility(View.GONE);
            return;
        }
        flashButton.setImageResource(flashOn ? R.drawable.ic_flash : R.drawable.ic_flash_none);
    }

    /**
     * Cycles through the cameras, for example 0, 1, 0 on a device with two. The old camera must be
     * released before the next is opened, and a newly opened camera has the torch off, so flashOn
     * is cleared to match.
     */
    private void flipCamera() {
        cameraId = (cameraId + 1) % Camera.getNumberOfCameras();
        releaseCamera();
        flashOn = false;
        updateFlashIcon();
        openCamera(cameraId);

        if (!hasFlash()) {
            flashButton.setVisibility(View.GONE);
        } else {
            flashButton.setVisibility(cameraId == 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * stopPreview comes before release; setting the field to null is what lets toggleFlash and
     * later calls see that no camera is open.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Both helpers check isShowing so repeated calls neither stack dialogs nor dismiss one that is
     * not shown.
     */
    private void showProgress() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Loads the catalog for the active mode and marks the current index as selected. With neither
     * mode on the list is empty and the method returns early, leaving the old items in the adapter
     * while the strip is hidden.
     */
    private void refreshFilterList() {
        List<ItemOption> items = new ArrayList<>();

        if (filterMode) {
            items = MediaUtils.getEffectItems(activity);
            items.get(filterIndex).setSelected(true);
        } else if (glitchMode) {
            items = MediaUtils.getGlitchItems(activity);
            items.get(glitchIndex).setSelected(true);
        }

        if (items.size() <= 0) return;

        filterItems.clear();
        filterItems.addAll(items);
        filterAdapter.notifyDataSetChanged();

        // Scrolls so the selected item is on screen when the strip opens.
        if (filterMode) {
            filterListView.scrollToPosition(filterIndex);
        } else if (glitchMode) {
            filterListView.scrollToPosition(glitchIndex);
        }
    }

    /**
     * Idle layout: mode switches visible, recording indicator and timer hidden; onRecordStarted
     * and onRecordStopped swap between this and showRecordingViews.
     */
    private void showIdleViews() {
        switchVideoButton.setVisibility(View.VISIBLE);
        switchPhotoButton.setVisibility(View.VISIBLE);
        switchCameraButton.setVisibility(View.VISIBLE);
        recordCircle.setVisibility(View.GONE);
        recordTimeText.setVisibility(View.GONE);
    }

    private void showRecordingViews() {
        switchVideoButton.setVisibility(View.GONE);
        switchPhotoButton.setVisibility(View.GONE);
        switchCameraButton.setVisibility(View.GONE);
        recordCircle.setVisibility(View.VISIBLE);
        recordTimeText.setVisibility(View.VISIBLE);
    }

    /**
     * Keeps the screen awake only while recording; onRecordStopped clears the flag again.
     */
    private void setKeepScreenOn(boolean keepOn) {
        if (keepOn) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Queues every glitch index except 0 and the current one, then shuffles. For example, with 5
     * effects and glitchIndex 3 the queue holds 1, 2 and 4 in random order.
     */
    private void refillShuffleQueue() {
        shuffleQueue.clear();
        for (int i = 0; i < glitchEffects.size(); i++) {
            if (glitchIndex == i) continue;
            if (i == 0) continue;

            shuffleQueue.add(i);
        }
        Collections.shuffle(shuffleQueue);
    }

    /**
     * Sets orientation, sizes, JPEG quality and focus on a copy of the parameters and applies them
     * all with one setParameters call at the end.
     */
    private void configureCamera() {
        cameraParameters = camera.getParameters();

        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            cameraParameters.set("orientation", "portrait");
            int rotate;
            // In portrait, camera 1 gets rotation 270 and display orientation 360 minus the sensor
            // angle (sensor 270 gives 90); other cameras get rotation 90 and the sensor angle
            // itself. Landscape uses display orientation 0.
            if (this.cameraId == 1) {
                cameraParameters.set("rotation", 270);
                rotate = 360 - info.orientation;
            } else {
                cameraParameters.set("rotation", 90);
                rotate = info.orientation;
            }

            camera.setDisplayOrientation(rotate);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                surfaceFitView.setOrientation(0);
            } else {
                textureFitView.setOrientation(0);
            }
        } else {
            cameraParameters.set("orientation", "landscape");
            camera.setDisplayOrientation(0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                surfaceFitView.setOrientation(1);
            } else {
                textureFitView.setOrientation(1);
            }
        }
        Camera.Size optimalSize = SizeUtils.chooseSize(cameraParameters.getSupportedPreviewSizes(), cameraParameters.getSupportedVideoSizes());
        if (optimalSize != null) {
            previewWidth = optimalSize.width;
            previewHeight = optimalSize.height;
        }
        // Forces 1280x720 when the chosen width is 1280, the height is 720 or the ratio is 16:9 or
        // wider: 960x720 and 2160x1080 both become 1280x720, while 1440x1080 (ratio 1.33) is kept
        // and marks fixedAspect.
        if ((previewWidth == 1280 || previewHeight == 720) || (float) previewWidth / previewHeight >= 16f / 9f) {
            cameraParameters.setPreviewSize(1280, 720);
            cameraParameters.setPictureSize(1280, 720);
            fixedAspect = false;
        } else {
            cameraParameters.setPreviewSize(previewWidth, previewHeight);
            cameraParameters.setPictureSize(previewWidth, previewHeight);
            fixedAspect = true;
        }
        DebugLog.logDebug("fhoafhoafhafhff==" + previewWidth + "...." + previewHeight);
        cameraParameters.setJpegQuality(100);
        // Continuous picture focus is set only when the camera lists it; the null check covers
        // getSupportedFocusModes returning no list.
        List<String> focusModes = cameraParameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        camera.setParameters(cameraParameters);
    }

    /**
     * Binds views, builds both effect catalogs and sets their starting entries, prepares the seek
     * bars and list, and installs the root touch listener. The order matters: glitchEffects must
     * exist before currentGlitch and the shuffle queue, and the adapter before refreshFilterList.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindViews(View view) {
        createProgressDialog();
        view.findViewById(R.id.img_shuffle).setOnClickListener(this);
        hideCameraButton = view.findViewById(R.id.imgHideCamera);
        touchButton = view.findViewById(R.id.imgTouch);
        switchCameraButton = view.findViewById(R.id.imgSwitchCamera);
        switchVideoButton = view.findViewById(R.id.imgSwitchVideo);
        switchPhotoButton = view.findViewById(R.id.imgSwitchPhoto);
        audioButton = view.findViewById(R.id.imgRecord);
        flipCameraButton = view.findViewById(R.id.imgFlipCamera);
        previewImage = view.findViewById(R.id.imgPreview);
        flashButton = view.findViewById(R.id.imgFlash);
        cameraButton = view.findViewById(R.id.imgCamera);
        glitchButton = view.findViewById(R.id.imgGlitchFx);
        filterButton = view.findViewById(R.id.imgFilter);
        recordCircle = view.findViewById(R.id.imgRecordCircle);
        recordTimeText = view.findViewById(R.id.tvRecordVideo);
        glitchSeekBar = view.findViewById(R.id.seekbarGlitch);
        filterSeekBar = view.findViewById(R.id.seekbarFilter);
        filterListView = view.findViewById(R.id.rvFilter);
        glitchEffects = FilterCatalog.buildDefaultFilters(activity);
        // The screen starts on glitch effect 28, so glitchEffects must hold at least 29 entries.
        glitchIndex = 28;
        currentGlitch = glitchEffects.get(glitchIndex);
        filterEffects = FilterCatalog.buildLutFilters(activity);
        orientationListener = new OrientationListener(activity);


        currentFilter = filterEffects.get(0);
        // Filled after glitchIndex is set, so the starting effect is not in the first round of the
        // shuffle.
        refillShuffleQueue();

        surfaceFitView = view.findViewById(R.id.surfaceFitView);
        textureFitView = view.findViewById(R.id.textureView);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            surfaceFitView.setVisibility(View.VISIBLE);
            textureFitView.setVisibility(View.GONE);
            surfaceFitView.setScaleType(ScaleType.CENTER_CROP);
        } else {
            surfaceFitView.setVisibility(View.GONE);
            textureFitView.setVisibility(View.VISIBLE);
            textureFitView.setScaleType(ScaleType.CENTER_CROP);
        }

        glitchSeekBar.setMax(100);
        glitchSeekBar.setProgress((int) (glitchProgress * 100));
        glitchSeekBar.setPadding(0, 0, 0, 0);
        glitchSeekBar.setVisibility(View.GONE);

        filterSeekBar.setMax(100);
        filterSeekBar.setProgress((int) (filterProgress * 100));
        filterSeekBar.setPadding(0, 0, 0, 0);
        filterSeekBar.setVisibility(View.GONE);

        filterAdapter = new FilterAdapter(activity, filterItems).setListener(this);
        filterListView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        filterListView.setAdapter(filterAdapter);
        filterListView.setVisibility(View.GONE);
        // isActive is static and may keep a value from an earlier instance; touchMode starts
        // false, so it is cleared to match.
        GlFilter.isActive = 0;

        refreshFilterList();
        updateTouchIcon();
        updateModeIcons();
        updateFlashIcon();
        updateAudioIcon();
        showIdleViews();
        // The horizontal touch position maps to 0..100 on the active seek bar
        view.setOnTouchListener((view1, motionEvent) -> {
            Display display = activity.getWindowManager().getDefaultDisplay();
            int width = display.getWidth();
            int progress = (int) motionEvent.getX();
            // Each percent is width / 100 pixels. For example, a width of 1080 gives 10, so x 545
            // becomes 54 and x 1079 becomes 107, which is clamped to 100.
            int perW = width / 100;

            progress = progress / perW;
            progress = progress > 0 ? progress : 0;
            progress = progress < 100 ? progress : 100;
            // seekMode picks which effect the position drives; an effect at index 0 is skipped
            // because it has no intensity bar.
            if (seekMode == 1) {
                if (glitchIndex > 0) {
                    glitchSeekBar.setProgress(progress);
                    glitchProgress = (float) progress / 100;
                    currentGlitch.setIntensity(glitchProgress);
                }

            }
            if (seekMode == 2) {
                if (filterIndex > 0) {
                    filterSeekBar.setProgress(progress);
                    filterProgress = (float) progress / 100;
                    currentFilter.setIntensity(filterProgress);
                }
            }
            // In touch mode a press sets isActive to 0 and a release sets it back to 1. Every
            // other action, such as a move, is consumed here.
            if (touchMode) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        GlFilter.isActive = 0;
                        break;
                    case MotionEvent.ACTION_UP:
                        GlFilter.isActive = 1;
                        break;
                    default:
                        return true;
                }
            }

            return false;
        });

        // The tour is built first; the glitch toggle then opens the screen in glitch mode with the
        // list scrolled to the starting effect and its seek bar showing.
        showShowcase();
        glitchMode = false;
        toggleGlitchMode();

    }

    /**
     * Not cancelable, so only dismissProgress closes it.
     */
    private void createProgressDialog() {
        progressDialog = new ProgressDialog(activity, R.style.CustomDialog);
        progressDialog.setMessage(activity.getString(R.string.please_wait));
        progressDialog.setCancelable(false);
    }

    /**
     * The camera is opened on every resume because onPause releases it; without both permissions
     * the host activity is finished.
     */
    @Override
    public void onResume() {
        super.onResume();

        //Verify permissions first
        if (PermissionUtils.hasPermissions(activity, requiredPermissions)) {
            orientationListener.enable();
            openCamera(cameraId);


        } else {
            activity.finish();
        }
    }

    /**
     * Inner class so it can write the fragment's orientationDegrees; enabled in onResume and
     * disabled in onPause.
     */
    public class OrientationListener extends OrientationEventListener {
        public OrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int degrees) {
            // ORIENTATION_UNKNOWN is reported while the device lies flat; the last value is kept
            // then.
            if (degrees == ORIENTATION_UNKNOWN) return;
            orientationDegrees = computeRotation(degrees, orientationDegrees);
        }
    }

    // Snaps to the nearest multiple of 90 once the angle moved 50 degrees or more from the last value
    private int computeRotation(int degrees, int orientationHistory) {
        boolean changeOrientation = false;
        if (orientationHistory == OrientationEventListener.ORIENTATION_UNKNOWN) {
            changeOrientation = true;
        } else {
            // Angular distance both ways round. From 0: reading 300 gives min(300, 60) = 60,
            // enough to snap to (345 / 90) * 90 = 270; reading 350 gives 10 and keeps 0; reading
            // 320, had it snapped, gives 365 / 90 * 90 = 360, which the modulo turns into 0.
            int dist = Math.abs(degrees - orientationHistory);
            dist = Math.min(dist, 360 - dist);
            changeOrientation = (dist >= 50);
        }
        if (changeOrientation) {
            return (((degrees + 45) / 90) * 90) % 360;
        }
        return orientationHistory;
    }

    /**
     * Stops the orientation listener and releases the camera; a running recording is also stopped
     * here.
     */
    @Override
    public void onPause() {
        orientationListener.disable();
        releaseCamera();
        flashOn = false;
        updateFlashIcon();
        // A recording less than 1.5 seconds old is stopped directly and marked recordStopped so
        // its clip is deleted; an older one goes through stopVideoRecord, whose own 1.5 second
        // check has passed by then.
        if (videoMode && recorder != null && recording) {
            if (System.currentTimeMillis() <= lastActionTime + 1500) {
                recordStopped = true;
                recorder.stopRecording();
            } else {
                stopVideoRecord();
            }
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Drops the thumbnail's bitmap before the view hierarchy goes away.
        previewImage.setImageBitmap(null);
        super.onDestroyView();
    }

    /**
     * Rejects a start within 1.5 seconds of the last start or stop, then sets the audio flag and a
     * time-named output path (yyyyMMdd_HHmmss.mp4) on the recorder before starting it. The record
     * UI itself changes only in onRecordStarted.
     */
    private void startVideoRecord() {
        File videoDir = new File(AppConfig.basePath, "/GlitchVideoMaker_Acme/Video/");
        if (!videoDir.exists()) {
            videoDir.mkdirs();
        }

        try {
            // The folder is created before this check, so even a rejected start leaves it in
            // place.
            if (System.currentTimeMillis() <= lastActionTime + 1500) return;

            lastActionTime = System.currentTimeMillis();
            recorder.setAudioEnabled(audioEnabled);
            @SuppressLint("SimpleDateFormat")
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
            Date now = new Date();
            String timeStamp = formatter.format(now);
            videoPath = AppConfig.basePath
                    + "/GlitchVideoMaker_Acme/Video/" + timeStamp + ".mp4";
            videoTimestamp = timeStamp;
            recorder.setOutputPath(videoPath);
            recording = recorder.startRecording();
            if (!recording) {
                Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same 1.5 second spacing as startVideoRecord; the progress dialog stays up until
     * onRecordStopped dismisses it.
     */
    private void stopVideoRecord() {
        long curTime = System.currentTimeMillis();
        if (curTime <= lastActionTime + 1500) return;
        lastActionTime = curTime;

        try {
            recorder.stopRecording();
            showProgress();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In video mode the shutter toggles recording, and does nothing until openCamera has found a
     * recorder. In photo mode a tap within 500 ms of the last accepted one is ignored; for
     * example, taps at t and t+400 give one photo.
     */
    private void onCameraAction() {
        if (videoMode) {
            if (recorder == null) return;
            if (recording) {
                stopVideoRecord();
            } else {
                startVideoRecord();
            }
        } else {
            if (lastClickTime != -1 && System.currentTimeMillis() <= lastClickTime + 500) {
                return;
            }
            lastClickTime = System.currentTimeMillis();
            pipeline.captureFrame((Bitmap bitmap) -> {

                // The frame may come back off the main thread, so the toast, the save and the
                // thumbnail update are moved onto the UI thread.
                activity.runOnUiThread(() -> {
                    if (bitmap == null) {
                        Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    savePhoto(bitmap);
                    Glide.with(CameraFilterFragment2.this).load(bitmap).into(previewImage);

                    // savePhoto leaves photoPath empty when writing failed, so the share screen
                    // only opens for a photo that was saved.
                    if (photoPath != null && !photoPath.equals("")) {
                        ((MainActivity) activity).addFragment(
                                SharePhotoFragment.newInstance(photoPath, false));
                        InterstitialManager.refreshWithInterval(20);
                    }

                });
            }, true);


        }
    }

    /**
     * Compresses the bitmap to JPEG at quality 100 in memory, writes the bytes to a time-named
     * file and asks the media scanner to index it. photoPath is set before writing and cleared on
     * I/O failure, and both streams are closed in finally either way.
     */
    private void savePhoto(Bitmap bitmap) {
        File photoDir = new File(AppConfig.basePath, "/GlitchVideoMaker_Acme/Photo/");
        if (!photoDir.exists()) {
            photoDir.mkdirs();
        }
        FileOutputStream out = null;
        ByteArrayOutputStream outputStream = null;
        try {
            @SuppressLint("SimpleDateFormat") SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
            Date now = new Date();
            String timeStamp = formatter.format(now);
            photoPath = AppConfig.basePath
                    + "/GlitchVideoMaker_Acme/Photo/" + timeStamp + ".jpg";
            photoTimestamp = timeStamp;
            File imgPath = new File(photoPath);
            if (!imgPath.exists()) {
                imgPath.createNewFile();
            }
            outputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            out = new FileOutputStream(imgPath);
            byte[] bytes = outputStream.toByteArray();
            out.write(bytes);
            MediaUtils.scanMedia(activity, new String[]{photoPath});
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            photoPath = "";
        } catch (IOException e) {
            e.printStackTrace();
            photoPath = "";
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A single handler for every button, split by view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Draws the next index from the shuffle queue, refilling it once it is empty; for
            // example, the queue 4, 1, 2 sets glitchIndex to 4 and leaves 1, 2.
            case R.id.img_shuffle: {
                if (shuffleQueue.size() <= 0) {
                    refillShuffleQueue();
                }
                int oldGlitchIndex = glitchIndex;
                glitchIndex = shuffleQueue.remove(0);
                // List items are only touched in glitch mode, since in filter mode filterItems
                // hold LUT entries and these indexes would point at the wrong items.
                if (glitchMode) {
                    filterItems.get(oldGlitchIndex).setSelected(false);
                    filterItems.get(glitchIndex).setSelected(true);
                    filterAdapter.notifyItemChanged(oldGlitchIndex);

                    filterAdapter.notifyItemChanged(glitchIndex);
                }

                // The old effect comes out of the pipeline before the new one goes in, so exactly
                // one glitch effect is present.
                pipeline.removeFilter(currentGlitch);
                currentGlitch = glitchEffects.get(glitchIndex);

                pipeline.addFilter(currentGlitch);
                glitchProgress = 0.5f;
                currentGlitch.setIntensity(0.5f);
                glitchSeekBar.setProgress((int) (glitchProgress * 100));
                if (glitchMode) {
                    if (glitchIndex >= 0 && glitchIndex < filterItems.size()) {
                        filterListView.scrollToPosition(glitchIndex);
                    }
                    if (glitchIndex == 0) {
                        glitchSeekBar.setVisibility(View.GONE);
                        if (filterIndex > 0) {
                            filterSeekBar.setVisibility(View.VISIBLE);
                            seekMode = 2;
                        } else {
                            filterSeekBar.setVisibility(View.GONE);
                            seekMode = -1;
                        }

                    } else {
                        seekMode = 1;
                        glitchSeekBar.setVisibility(View.VISIBLE);
                        filterSeekBar.setVisibility(View.GONE);
                    }
                }

                break;
            }
            case R.id.imgHideCamera:
                activity.onBackPressed();
                break;
            case R.id.imgTouch:
                toggleTouchGuide();
                break;
            case R.id.imgSwitchCamera:
                videoMode = !videoMode;
                updateModeIcons();
                break;
            case R.id.imgSwitchVideo:
                videoMode = true;
                updateModeIcons();
                break;
            case R.id.imgSwitchPhoto:
                videoMode = false;
                updateModeIcons();
                break;
            case R.id.imgRecord:
                audioEnabled = !audioEnabled;
                updateAudioIcon();
                break;
            case R.id.imgFlipCamera:
                flipCamera();
                break;
            case R.id.imgPreview:
                // The torch is switched off before leaving for another screen.
                if (flashOn) {
                    toggleFlash();
                }
                // Opens the viewer for the last clip or photo of the current mode, or the studio
                // when there is none yet.
                if (videoMode) {
                    if (videoPath != null && !videoPath.equals("")) {
                        ((MainActivity) activity).addFragment(DisplayVideoFragment.newInstance(videoPath, videoTimestamp, false));
                    } else {
                        ((MainActivity) activity).addFragment(StudioFragment.newInstance(true));
                    }
                } else {
                    if (photoPath != null && !photoPath.equals("")) {
                        ((MainActivity) activity).addFragment(DisplayPhotoFragment.newInstance(photoPath, photoTimestamp));

                    } else {
                        ((MainActivity) activity).addFragment(StudioFragment.newInstance(false));
                    }
                }
                // The same interstitial call follows each move to another screen: here, after a
                // photo share, after a video share and on exit.
                InterstitialManager.refreshWithInterval(20);
                break;
            case R.id.imgFlash:
                toggleFlash();
                break;
            case R.id.imgCamera:
                onCameraAction();
                break;
            case R.id.imgGlitchFx:
                toggleGlitchMode();
                break;
            case R.id.imgFilter:
                toggleFilterMode();
                break;
        }
    }

    /**
     * Clears the stored path for a clip or photo whose file is gone and, when that mode is
     * showing, resets the thumbnail to the gallery icon.
     */
    public void checkSavedFiles() {
        File fileVideo = new File(videoPath);
        File fileImg = new File(photoPath);

        if (!fileVideo.exists()) {
            videoPath = "";
            lastVideoPath = "";
            if (videoMode) {
                Glide.with(activity)
                        .load(Integer.valueOf(R.drawable.ic_gallery))
                        .into(previewImage);
            }
        }
        if (!fileImg.exists()) {
            photoPath = "";
            if (!videoMode) {
                Glide.with(activity)
                        .load(Integer.valueOf(R.drawable.ic_gallery))
                        .into(previewImage);
            }
        }
    }

    /**
     * Opens and configures the camera, then builds a pipeline that feeds the active fit view with
     * the current LUT filter, attaches the recorder callbacks and adds the glitch effect. It runs
     * on every resume and flip, so it replaces pipeline, recorder and recordTimerTask each time.
     */
    private void openCamera(int cameraId) {
        camera = Camera.open(cameraId);
        configureCamera();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pipeline = FilterFactory
                    .fromCamera(camera, camera.getParameters().getPreviewSize())
                    .addFilter(filterEffects.get(filterIndex))
                    .configure(AppConfig.basePath + "/GlitchVideoMaker_Acme/recordCamera2.mp4", true, true)
                    .applyTo(surfaceFitView);
        } else {
            pipeline = FilterFactory
                    .fromCamera(camera, camera.getParameters().getPreviewSize())
                    .addFilter(filterEffects.get(filterIndex))
                    .configure(AppConfig.basePath + "/GlitchVideoMaker_Acme/recordCamera2.mp4", true, true)
                    .applyTo(textureFitView);
        }

        //Get size device
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int displayWidth = metrics.widthPixels;
        int displayHeight = metrics.heightPixels;

        if (!fixedAspect) {
            // Fits the view to 16:9 when the preview size was forced. A 1080x2340 screen is taller
            // than 16:9, so height becomes 1080 * 1280 / 720 = 1920; a 1200x1920 screen is wider,
            // so width becomes 1920 * 720 / 1280 = 1080; exactly 1080x1920 keeps its layout.
            if ((float) displayHeight / displayWidth > 16f / 9f) {
                displayHeight = displayWidth * 1280 / 720;
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? surfaceFitView : textureFitView).setLayoutParams(new ConstraintLayout.LayoutParams(
                        displayWidth, displayHeight));
            } else if ((float) displayHeight / displayWidth < 16f / 9f) {
                displayWidth = displayHeight * 720 / 1280;
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? surfaceFitView : textureFitView).setLayoutParams(new ConstraintLayout.LayoutParams(
                        displayWidth, displayHeight));
            }
        }

        DebugLog.logError("xxxxxxxxxx", "size " + displayWidth + "-" + displayHeight);

        //Config size
        for (RenderTarget target : pipeline.getTargets()) {
            if (target instanceof VideoRecorder) {
                recorder = (VideoRecorder) target;
                recorder.setSize(displayWidth, displayHeight);
            }
        }


        // recorder is set to the null check's satisfaction only if the loop above found a
        // VideoRecorder target.
        recorder.setRecordingCallback(new RecordingCallback() {
            @Override
            public void onRecordStarted() {
                // Callbacks switch to the UI thread before touching views. Start hides the
                // controls that must not change mid-recording, resets the timer, schedules its
                // first tick and keeps the screen on.
                CameraFilterFragment2.this.activity.runOnUiThread(() -> {
                    audioButton.setVisibility(View.GONE);
                    previewImage.setVisibility(View.GONE);
                    flipCameraButton.setVisibility(View.GONE);
                    cameraButton.setImageResource(R.drawable.ic_video_pause);
                    showRecordingViews();
                    recordElapsedMs = 0L;
                    recordTimeText.setText(TimeUtils.formatDuration(recordElapsedMs));
                    // recordTimerTask is assigned further down in openCamera, but this callback
                    // only runs once recording has started, after openCamera has returned.
                    uiHandler.postDelayed(recordTimerTask, 1000);
                    setKeepScreenOn(true);
                });
            }

            @Override
            public void onRecordStopped() {
                // Restores the idle controls and stops the timer. The clip is then either kept and
                // shown or, after an early stop from onPause, deleted.
                CameraFilterFragment2.this.activity.runOnUiThread(() -> {
                    setKeepScreenOn(false);
                    recording = false;
                    uiHandler.removeCallbacks(recordTimerTask);
                    audioButton.setVisibility(View.VISIBLE);
                    flipCameraButton.setVisibility(View.VISIBLE);
                    cameraButton.setImageResource(R.drawable.ic_video_play);
                    showIdleViews();
                    recordElapsedMs = 0L;
                    recordTimeText.setText(TimeUtils.formatDuration(recordElapsedMs));
                    // Normal stop: the clip is scanned, then 500 ms later its thumbnail is loaded,
                    // it becomes lastVideoPath and the share screen opens.
                    if (!recordStopped) {
                        MediaUtils.scanMedia(activity, new String[]{videoPath});
                        RequestOptions options = new RequestOptions().centerCrop()
                                .placeholder(R.drawable.ic_gallery)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .skipMemoryCache(false);
                        new Handler().postDelayed(() -> {
                            Glide.with(activity).load(videoPath)
                                    .apply(options)
                                    .into(previewImage);

                            lastVideoPath = videoPath;

                            previewImage.setVisibility(View.VISIBLE);
                            if (videoPath != null && !videoPath.equals("")) {

                                ((MainActivity) activity).addFragment(
                                        SharePhotoFragment.newInstance(videoPath, true));
                                InterstitialManager.refreshWithInterval(20);
                            }
                        }, 500);
                        CameraFilterFragment2.this.dismissProgress();
                    } else {
                        // Resets the flag so the next recording is kept. The short clip is
                        // deleted, and videoPath falls back to lastVideoPath, the last clip that
                        // finished normally.
                        recordStopped = false;
                        previewImage.setVisibility(View.VISIBLE);
                        File file = new File(videoPath);
                        if (file.exists()) {

                            file.delete();
                            videoPath = lastVideoPath;
                        }
                    }
                });
            }

            @Override
            public void onStop() {
            }
        });

        pipeline.addFilter(currentGlitch);
        // Adds one second per tick and reposts itself; after three ticks it shows 3000 ms, until
        // onRecordStopped removes the callbacks.
        recordTimerTask = new Runnable() {
            @Override
            public void run() {
                try {
                    recordElapsedMs += 1000;
                    recordTimeText.setText(TimeUtils.formatDuration(recordElapsedMs));
                    uiHandler.postDelayed(this, 1000);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Handles a tap on item position in the strip for whichever mode is on. Re-selecting the
     * current item or a position past the effect list does nothing.
     */
    @Override
    public void onFilterSelected(int position) {
        if (glitchMode) {
            if (position == glitchIndex) return;
            if (position >= glitchEffects.size()) return;
            // The old and new items both change their selected flag, so both positions are
            // redrawn.
            filterItems.get(glitchIndex).setSelected(false);
            filterItems.get(position).setSelected(true);
            filterAdapter.notifyItemChanged(position);
            filterAdapter.notifyItemChanged(glitchIndex);

            // Swaps the pipeline's glitch effect and resets its intensity to 0.5; the setProgress
            // call below also reaches the filter through the seek bar listener.
            pipeline.removeFilter(currentGlitch);
            glitchIndex = position;
            currentGlitch = glitchEffects.get(glitchIndex);
            pipeline.addFilter(currentGlitch);
            glitchProgress = 0.5f;
            currentGlitch.setIntensity(0.5f);
            glitchSeekBar.setProgress((int) (glitchProgress * 100));

            // Index 0 hides the glitch bar and hands the touch control to the filter bar if a real
            // filter is active, or to nothing otherwise.
            if (glitchIndex == 0) {
                glitchSeekBar.setVisibility(View.GONE);
                if (filterIndex > 0) {
                    filterSeekBar.setVisibility(View.VISIBLE);
                    seekMode = 2;
                } else {
                    filterSeekBar.setVisibility(View.GONE);
                    seekMode = -1;
                }
            } else {
                seekMode = 1;
                glitchSeekBar.setVisibility(View.VISIBLE);
                filterSeekBar.setVisibility(View.GONE);
            }
        } else if (filterMode) {
            if (position == filterIndex) return;
            if (position >= filterEffects.size()) return;
            filterItems.get(filterIndex).setSelected(false);
            filterItems.get(position).setSelected(true);
            filterAdapter.notifyItemChanged(position);
            filterAdapter.notifyItemChanged(filterIndex);

            // The filter at the old filterIndex comes out before the newly chosen one goes in, so
            // exactly one LUT filter is present.
            pipeline.removeFilter(filterEffects.get(filterIndex));
            filterIndex = position;
            currentFilter = filterEffects.get(filterIndex);
            pipeline.addFilter(currentFilter);
            filterProgress = 0.5f;
            currentFilter.setIntensity(0.5f);

            filterSeekBar.setProgress((int) (filterProgress * 100));

            // Mirror of the glitch case: index 0 hides the filter bar and falls back to the glitch
            // bar when a real glitch effect is active.
            if (filterIndex == 0) {
                filterSeekBar.setVisibility(View.GONE);
                if (glitchIndex > 0) {
                    glitchSeekBar.setVisibility(View.VISIBLE);
                    seekMode = 1;
                } else {
                    glitchSeekBar.setVisibility(View.GONE);
                    seekMode = -1;
                }

            } else {
                seekMode = 2;
                filterSeekBar.setVisibility(View.VISIBLE);
                glitchSeekBar.setVisibility(View.GONE);
            }
        }
    }

    public void handleBack() {
        // While the showcase is open (showcaseView non-null and isShowing() true), back advances the tour.
        // Otherwise back first closes an open list, and only then asks to exit.
        if (showcaseView != null && showcaseView.isShowing()) {
            switch (++showcaseStep) {
                case 0:
                    showcaseView.setTarget(new ViewTarget(R.id.imgPreview, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_studio));
                    showcaseView.setButtonPosition(showcaseButtonLayout);
                    showcaseView.setButtonText(activity.getString(R.string.next));
                    break;
                case 1:
                    // Same skip as the button path: without a flash the counter jumps from 1 to 2
                    // and the record step is shown now.
                    if (!hasFlash()) {
                        showcaseStep++;
                        showcaseView.setTarget(new ViewTarget(R.id.imgCamera, activity));
                        showcaseView.setContentText(activity.getString(R.string.show_case_record));
                        showcaseView.setButtonPosition(showcaseButtonLayout);
                        showcaseView.setButtonText(activity.getString(R.string.next));
                    } else {
                        showcaseView.setTarget(new ViewTarget(R.id.imgFlash, activity));
                        showcaseView.setContentText(activity.getString(R.string.show_case_flash));
                        showcaseView.setButtonPosition(showcaseButtonLayout);
                        showcaseView.setButtonText(activity.getString(R.string.next));
                    }
                    break;
                case 2:
                    showcaseView.setTarget(new ViewTarget(R.id.imgCamera, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_record));
                    showcaseView.setButtonPosition(showcaseButtonLayout);
                    showcaseView.setButtonText(activity.getString(R.string.next));
                    break;
                case 3:
                    showcaseView.setTarget(new ViewTarget(R.id.imgGlitchFx, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_glitch));
                    showcaseView.setButtonPosition(showcaseButtonLayout);
                    showcaseView.setButtonText(activity.getString(R.string.next));
                    break;
                case 4:
                    showcaseView.setTarget(new ViewTarget(R.id.imgFilter, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_filters));
                    showcaseView.setButtonPosition(showcaseButtonLayout);
                    showcaseView.setButtonText(activity.getString(R.string.next));
                    break;
                case 5:
                    showcaseView.setTarget(new ViewTarget(R.id.imgRecord, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_audio));
                    showcaseView.setButtonPosition(showcaseButtonLayout);
                    showcaseView.setButtonText(activity.getString(R.string.next));
                    break;
                case 6:
                    showcaseView.setTarget(new ViewTarget(R.id.imgSwitchCamera, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_camera_mode));
                    showcaseView.setButtonPosition(showcaseButtonLayout);
                    showcaseView.setButtonText(activity.getString(R.string.next));
                    break;
                case 7:
                    showcaseView.setTarget(new ViewTarget(R.id.imgTouch, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_touch_mode));
                    showcaseView.setButtonPosition(showcaseButtonLayout);
                    showcaseView.setButtonText(activity.getString(R.string.done));
                    break;
                case 8:
                    showcaseView.hide();
                    break;
            }
        } else {
            // Closing a list with back changes only the mode flag, its tint and the strip's
            // visibility; the seek bar and seekMode stay as they were.
            if (glitchMode) {
                glitchMode = !glitchMode;
                updateGlitchTint();
                filterListView.setVisibility(View.GONE);
            } else if (filterMode) {
                filterMode = !filterMode;
                updateFilterTint();
                filterListView.setVisibility(View.GONE);
            } else {
                showExitDialog();
            }
        }
    }

    /**
     * Exit confirmation that cannot be dismissed by touching outside. OK stops a running recording
     * and pops the back stack through the entry named after the class of the fragment in
     * R.id.myLayout; any exception there, such as an empty container, ends in an error toast.
     */
    private void showExitDialog() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_exit_fragment);
        dialog.setCancelable(false);

        TextView cancel = dialog.findViewById(R.id.exitCancel);
        TextView ok = dialog.findViewById(R.id.exitOk);
        cancel.setOnClickListener(view -> dialog.dismiss());
        ok.setOnClickListener(view -> {
            dialog.dismiss();
            if (videoMode) {
                if (recorder != null && recorder.isRecording()) {
                    recorder.stopRecording();
                }
            }

            try {
                InterstitialManager.refreshWithInterval(20);
                Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.myLayout);
                String backStateName = fragment.getClass().getName();
                activity.getSupportFragmentManager().popBackStack(backStateName, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        });
        Window window = dialog.getWindow();
        if (window != null) {
            // The animation is set on the window before show so the dialog's first appearance uses
            // it.
            window.getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        }

        dialog.show();
    }
}
