/*
 * Shows a source video or photo, given by URI, through a GPU filter pipeline that carries one
 * entry from effects and, for photos from the start, one entry from filters. The user can swap
 * entries from a horizontal list, set their strength by seek bar or by horizontal touch position,
 * grab a frame as a JPEG or record the filtered video to an MP4. onCreate reads the media type and
 * URI, and initViews then builds the video pipeline on a worker thread (startGlitchPreview) or the
 * photo pipeline inline (setupPhotoPreview); both pick out the pipeline's VideoRecorder and attach
 * setupRecorderListener. The processing flag blocks most controls until a video pipeline reports
 * prepared, while isRecording and lastActionTime debounce recording start and stop. Recorder
 * callbacks move to the UI thread to reset controls, keep the file path and open the share screen,
 * and handleBack sends back presses to the showcase tour, an open panel or the exit dialog.
 */
package app.camera.filter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextPaint;
import android.util.DisplayMetrics;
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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.garlavik.ezfilter.core.environment.SurfaceFitView;

import com.garlabex.videoeffects.ui.activity.MainActivity;
import com.garlabex.videomaker.effects.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import camera.pipeline.FilterFactory;
import camera.pipeline.filter.GlFilter;
import camera.pipeline.input.VideoInput;
import camera.pipeline.media.record.RecordingCallback;
import camera.pipeline.media.record.VideoRecorder;
import camera.pipeline.render.FilterPipeline;
import camera.pipeline.render.view.fit.ScaleType;
import gpu.pipeline.RenderTarget;

import app.ads.InterstitialManager;
import app.core.config.AppConfig;
import app.core.ui.BaseFragment;
import app.effects.catalog.BitmapLoader;
import app.effects.catalog.DebugLog;
import app.effects.catalog.FilterCatalog;
import app.effects.catalog.MediaUtils;
import app.effects.catalog.TimeUtils;
import app.effects.catalog.UriPathUtils;
import app.core.model.ItemOption;
import app.strings.CommonUtils;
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

/**
 * Receives taps from the bound buttons through onClick and list taps through onFilterSelected.
 * filterList is a single RecyclerView shared by two panels: while glitchPanelOpen its rows are
 * effect items indexed like effects, and while filterPanelOpen they are filter items indexed like
 * filters. Every index used on adapterThumbnails must therefore be read against whichever panel is
 * open. In video mode pipeline and recorder are assigned on the startGlitchPreview worker thread;
 * the other fields change on the UI thread.
 */
public class CameraFilterFragment extends BaseFragment implements FilterAdapter.OnFilterSelectedListener, View.OnClickListener {

    /**
     * Argument keys written by newInstance and read back in onCreate. KEY_TYPE carries typePhoto
     * (1) or typeVideo (2), and KEY_URI carries the source location as a string that onCreate
     * passes to Uri.parse.
     */
    public static final String KEY_TYPE = "TYPE_GALLERY";
    public static final String KEY_URI = "URI_FILE";
    public static final int MAX_STEPS = 5;
    /**
     * Starts as typePhoto and keeps that value when the fragment has no arguments. initViews
     * builds a pipeline only for 1 (photo) or 2 (video); any other value leaves pipeline and
     * recorder null.
     */
    public int mediaType = 1;
    public Uri sourceUri;
    /**
     * At most one of the two panel flags is true, because each toggle method clears the other flag
     * and handleBack clears whichever one is set. They decide which item list refreshFilterList
     * loads, which list onFilterSelected reads the tapped index against, and whether shuffle may
     * touch the rows.
     */
    public boolean filterPanelOpen = false;
    public boolean glitchPanelOpen = false;
    public ImageView hideCameraButton;
    public ImageView touchButton;
    public ImageView switchCameraButton;
    public ImageView switchVideoButton;
    public ImageView switchPhotoButton;
    public ImageView audioButton;
    public ImageView flipCameraButton;
    public ImageView previewButton;
    public ImageView flashButton;
    public ImageView cameraButton;
    public ImageView glitchFxButton;
    public ImageView filterButton;
    public ImageView recordCircleView;
    public TextView recordTimeText;
    public SurfaceFitView surfaceView;
    public RecyclerView filterList;
    public FilterAdapter adapterItems;
    public SeekBar glitchSeekBar;
    public SeekBar filterSeekBar;
    /**
     * Filter objects built by FilterCatalog; effects[glitchIndex] and filters[filterIndex] are the
     * selected ones. Index 0 in either list is handled apart from the rest: selecting it hides
     * that list's seek bar and stops touch from setting its strength, and shuffleEffects never
     * queues effect 0.
     */
    public List<GlFilter> effects;
    public List<GlFilter> filters;
    /**
     * Backing list given to the adapter. refreshFilterList replaces its contents, and the
     * selection paths flip the selected flag of single rows by index before notifying the adapter
     * of those positions.
     */
    public List<ItemOption> adapterThumbnails = new ArrayList<>();
    /**
     * Selected positions and strengths. Strengths run from 0 to 1 and map to seek bar progress 0
     * to 100 by a factor of 100, so 0.5 shows as 50. Each new selection resets its strength to
     * 0.5.
     */
    public int glitchIndex = 0;
    public float glitchStrength = 0.5f;
    public float filterStrength = 0.5f;
    public int filterIndex = 0;
    /**
     * Assigned by setupPhotoPreview on the UI thread or by the startGlitchPreview worker thread.
     * In video mode it remains null until that thread has built it.
     */
    public FilterPipeline pipeline;
    public GlFilter currentEffect;
    public GlFilter currentFilter;
    public Bitmap sourceBitmap;
    /**
     * Values compared against mediaType; they match the type values passed to newInstance.
     */
    public final int typePhoto = 1;
    public final int typeVideo = 2;
    /**
     * Which strength the horizontal touch position drives: 1 for the current effect, 2 for the
     * current filter, -1 for neither. It is set at the same places where a seek bar is shown or
     * hidden.
     */
    public int touchTarget = -1;
    /**
     * Toggled by imgTouch. While it is on, the touch listener sets GlFilter.isActive on finger
     * down and finger up.
     */
    public boolean touchModeOn = false;
    /**
     * True when the camera button records video, false when it captures a single frame. It also
     * decides which saved path the preview button shows and opens.
     */
    public boolean videoMode = true;
    /**
     * Passed to recorder.setAudioEnabled at each recording start, so toggling it during a
     * recording only affects the next one.
     */
    public boolean audioEnabled = true;
    public VideoRecorder recorder;
    /**
     * videoPath is set when a recording starts and is the file the stop callback scans, shows or
     * deletes. lastVideoPath keeps the last kept recording so that a discarded one can fall back
     * to it. photoPath is set by savePhoto and cleared to empty on a failed write. The stamp
     * fields hold the timestamp used in the matching file name and are handed to the display
     * fragments.
     */
    public String videoPath = "";
    public String lastVideoPath = "";
    public String photoPath = "";
    public String videoStamp = "";
    public String photoStamp = "";
    /**
     * Elapsed recording time in milliseconds. timerRunnable advances it, and it is reset to 0 when
     * a recording starts and when it stops.
     */
    public long recordTime = 0;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment. timerRunnable is posted and removed through it.
     */
    public Handler handler = new Handler();
    /**
     * True while a display or studio fragment opened from the preview button is on top. onResume
     * then leaves the video input paused until refreshAfterPreview or resumePreview clears the
     * flag.
     */
    public boolean previewOpened = false;
    public boolean processing = false;
    /**
     * Random order of effect indices for the shuffle button. It is consumed from the front and
     * rebuilt by shuffleEffects only once it is empty.
     */
    public List<Integer> shuffleQueue = new ArrayList<>();

    /**
     * Enabled in onResume and disabled in onPause, so orientation only updates while the fragment
     * is resumed.
     */
    public CameraFilterFragment.OrientationListener orientationListener;
    public RelativeLayout.LayoutParams buttonLayoutParams;
    public ShowcaseView showcase;
    /**
     * Tour position. Both the Next button and handleBack pre-increment it before switching, so
     * from 0 the first advance lands on step 1.
     */
    public int showcaseStep = 0;
    public ProgressDialog progressDialog;
    /**
     * Set by onPause when it stops a recording too soon after its start. The stop callback then
     * deletes the file and resets the flag.
     */
    public boolean discardRecording = false;
    /**
     * Set by the exit dialog when it stops a running recording. The stop callback then pops the
     * fragment instead of opening the share screen, and resets the flag.
     */
    public boolean exitRequested = false;
    /**
     * Time of the last accepted frame capture. -1 means there has been none yet, which lets the
     * first tap through the 500 ms debounce.
     */
    public long lastCaptureTime = -1;
    /**
     * isRecording follows the recorder: it is set from the result of startRecording and cleared in
     * onRecordStopped. lastActionTime is the debounce clock shared by start and stop; it starts at
     * 0, so the first start always passes.
     */
    public boolean isRecording = false;
    public long lastActionTime = 0;
    /**
     * Device rotation snapped to 0, 90, 180 or 270 by computeOrientation. It starts at 0 rather
     * than ORIENTATION_UNKNOWN, so the first reading is compared against 0 instead of being
     * snapped directly.
     */
    public int orientation;
    public Runnable timerRunnable;

    /**
     * Packs the media type and the URI string into the argument bundle that onCreate reads back.
     * onCreate reads them only when arguments exist, and both preview builders use sourceUri.
     */
    public static CameraFilterFragment newInstance(int type, String uri) {
        CameraFilterFragment fragment = new CameraFilterFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TYPE, type);
        bundle.putString(KEY_URI, uri);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mediaType = getArguments().getInt(KEY_TYPE);
            sourceUri = Uri.parse(getArguments().getString(KEY_URI));
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera_filter, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews runs before bindListeners, so the seek bar progress set during setup reaches
        // no listener and changes no intensity. timerRunnable is also created only in
        // bindListeners, which comes before any recording can start and post it.
        initViews(view);
        bindListeners();
    }

    @Override
    public void onDestroyView() {
        previewButton.setImageBitmap(null);
        if (sourceBitmap != null) {
            sourceBitmap = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        orientationListener.disable();
        if (mediaType == typeVideo) {
            if (pipeline != null) {
                ((VideoInput) pipeline.getInput()).pause();
            }
        }

        if (videoMode) {
            if (recorder != null) {
                if (isRecording) {
                    long currentTime = System.currentTimeMillis();
                    // Within 1500 ms of the last start or stop, stopVideoRecording would return
                    // without acting, so recorder.stopRecording() is called directly and discardRecording is
                    // set; the onRecordStopped() callback then deletes the file and falls back to lastVideoPath
                    // instead of opening the share screen.
                    if (currentTime <= lastActionTime + 1500) {
                        discardRecording = true;
                        recorder.stopRecording();
                    } else {
                        stopVideoRecording();
                    }
                }
            }
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        orientationListener.enable();
        if (mediaType == typeVideo) {
            if (pipeline != null) {
                if (!previewOpened && !SharePhotoFragment.isViewShown) {
                    ((VideoInput) pipeline.getInput()).resume();
                }
            }
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Pauses video playback and opens the last saved result for the current mode, or the
            // studio screen when there is none yet. previewOpened keeps onResume from restarting
            // playback while that screen is up.
            case R.id.imgPreview:
                if (mediaType == typeVideo) {
                    if (pipeline != null) {
                        ((VideoInput) pipeline.getInput()).pause();
                    }
                }
                previewOpened = true;
                if (videoMode) {
                    if (videoPath != null && !videoPath.equals("")) {
                        ((MainActivity) activity).addFragment(
                                DisplayVideoFragment.newInstance(videoPath, videoStamp, false));
                    } else {
                        ((MainActivity) activity).addFragment(
                                StudioFragment.newInstance(true));
                    }
                } else {
                    if (photoPath != null && !photoPath.equals("")) {
                        ((MainActivity) activity).addFragment(
                                DisplayPhotoFragment.newInstance(photoPath, photoStamp));
                    } else {
                        ((MainActivity) activity).addFragment(
                                StudioFragment.newInstance(false));
                    }
                }
                InterstitialManager.refreshWithInterval(20);
                break;
            case R.id.imgCamera:
                onCameraClick();
                break;
            case R.id.imgFilter:
                if (mediaType == typeVideo) {
                    if (processing) {
                        CommonUtils.showToast(activity, R.string.video_error, activity, Toast.LENGTH_SHORT);
                        return;
                    }
                }
                toggleFilterPanel();
                break;
            case R.id.imgGlitchFx:
                if (mediaType == typeVideo) {
                    if (processing) {
                        CommonUtils.showToast(activity, R.string.video_error, activity, Toast.LENGTH_SHORT);
                        return;
                    }
                }
                toggleGlitchPanel();
                break;
            // Shuffle takes the next queued effect and swaps it into the pipeline. Refill example:
            // with 30 effects and glitchIndex 28, shuffleEffects queues the 28 indices 1 to 27 and
            // 29 in random order.
            case R.id.img_shuffle:
                if (mediaType == typeVideo) {
                    if (processing) {
                        CommonUtils.showToast(activity, R.string.video_error, activity, Toast.LENGTH_SHORT);
                        return;
                    }
                }
                if (shuffleQueue.size() <= 0) {
                    shuffleEffects();
                }
                // The old index is kept so its row can be unselected after glitchIndex moves.
                int old = glitchIndex;
                glitchIndex = shuffleQueue.remove(0);

                // Rows are touched only while the glitch panel is open, because only then does
                // adapterThumbnails hold effect items. With the filter panel open, the same
                // indices would mark filter rows.
                if (glitchPanelOpen) {
                    adapterThumbnails.get(old).setSelected(false);
                    adapterThumbnails.get(glitchIndex).setSelected(true);
                    adapterItems.notifyItemChanged(old);
                    adapterItems.notifyItemChanged(glitchIndex);
                }

                // The outgoing effect object is passed to pipeline.removeFilter before currentEffect is
                // replaced and passed to pipeline.addFilter; reversing the order would hand the new object
                // to both.
                pipeline.removeFilter(currentEffect);
                currentEffect = effects.get(glitchIndex);
                pipeline.addFilter(currentEffect);

                // Each new effect starts at half strength. setProgress(50) also fires the seek bar
                // listener when the bar was somewhere else, and that listener sets the same 0.5
                // again.
                glitchStrength = 0.5f;
                currentEffect.setIntensity(0.5f);
                glitchSeekBar.setProgress((int) (glitchStrength * 100));

                // Seek bar visibility and touchTarget follow the new effect only while the glitch
                // panel is open; otherwise they stay as they were.
                if (glitchPanelOpen) {
                    if (glitchIndex >= 0 && glitchIndex < adapterThumbnails.size()) {
                        filterList.scrollToPosition(glitchIndex);
                    }
                    if (glitchIndex == 0) {
                        glitchSeekBar.setVisibility(View.GONE);
                        if (filterIndex > 0) {
                            filterSeekBar.setVisibility(View.VISIBLE);
                            touchTarget = 2;
                        } else {
                            filterSeekBar.setVisibility(View.GONE);
                            touchTarget = -1;
                        }
                    } else {
                        touchTarget = 1;
                        glitchSeekBar.setVisibility(View.VISIBLE);
                        filterSeekBar.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.imgTouch:
                toggleTouchMode();
                break;
            // imgRecord toggles sound for the next recording, not the recording itself.
            case R.id.imgRecord:
                audioEnabled = !audioEnabled;
                updateAudioButton();
                break;
            // imgSwitchCamera flips the mode, while the two dedicated buttons force it to one
            // value. All three refresh the icons and the preview thumbnail.
            case R.id.imgSwitchCamera:
                videoMode = !videoMode;
                updateModeButtons();
                break;
            case R.id.imgSwitchVideo:
                videoMode = true;
                updateModeButtons();
                break;
            case R.id.imgSwitchPhoto:
                videoMode = false;
                updateModeButtons();
                break;
            case R.id.imgHideCamera:
                // The close button hands the press to the activity's back handling.
                activity.onBackPressed();
                break;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews(View view) {
        createProgressDialog();
        view.findViewById(R.id.img_shuffle).setOnClickListener(this);
        hideCameraButton = view.findViewById(R.id.imgHideCamera);
        touchButton = view.findViewById(R.id.imgTouch);
        switchCameraButton = view.findViewById(R.id.imgSwitchCamera);
        switchVideoButton = view.findViewById(R.id.imgSwitchVideo);
        switchPhotoButton = view.findViewById(R.id.imgSwitchPhoto);
        audioButton = view.findViewById(R.id.imgRecord);
        flipCameraButton = view.findViewById(R.id.imgFlipCamera);
        previewButton = view.findViewById(R.id.imgPreview);
        flashButton = view.findViewById(R.id.imgFlash);
        cameraButton = view.findViewById(R.id.imgCamera);
        glitchFxButton = view.findViewById(R.id.imgGlitchFx);
        filterButton = view.findViewById(R.id.imgFilter);
        recordCircleView = view.findViewById(R.id.imgRecordCircle);
        recordTimeText = view.findViewById(R.id.tvRecordVideo);
        glitchSeekBar = view.findViewById(R.id.seekbarGlitch);
        filterSeekBar = view.findViewById(R.id.seekbarFilter);
        filterList = view.findViewById(R.id.rvFilter);
        surfaceView = view.findViewById(R.id.surfaceFitView);

        // The starting effect is index 28, so effects must hold at least 29 entries. glitchIndex
        // is set before shuffleEffects, so that starting effect is left out of the first shuffle
        // queue.
        effects = FilterCatalog.buildDefaultFilters(activity);
        glitchIndex = 28;
        currentEffect = effects.get(28);
        filters = FilterCatalog.buildLutFilters(activity);
        currentFilter = filters.get(0);
        orientationListener = new OrientationListener(activity);
        shuffleEffects();

        // Both seek bars span 0 to 100 and start at 50 from the 0.5 strengths. They stay hidden
        // until a non-zero selection shows one of them.
        glitchSeekBar.setMax(100);
        glitchSeekBar.setProgress((int) (glitchStrength * 100));
        glitchSeekBar.setPadding(0, 0, 0, 0);
        glitchSeekBar.setVisibility(View.GONE);

        filterSeekBar.setMax(100);
        filterSeekBar.setProgress((int) (filterStrength * 100));
        filterSeekBar.setPadding(0, 0, 0, 0);
        filterSeekBar.setVisibility(View.GONE);

        // The list scrolls horizontally and starts hidden; its rows are loaded when a panel opens.
        adapterItems = new FilterAdapter(activity, adapterThumbnails).setListener(this);
        filterList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        filterList.setAdapter(adapterItems);
        filterList.setVisibility(View.GONE);

        // Flip and flash controls are hidden, and bindListeners binds no click listener to them.
        flipCameraButton.setVisibility(View.GONE);
        flashButton.setVisibility(View.GONE);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Video sources start the background pipeline build, while photo sources set continuous
        // rendering and build the pipeline inline.
        surfaceView.setVisibility(View.VISIBLE);
        surfaceView.setScaleType(ScaleType.FIT_CENTER);
        if (mediaType != typePhoto) {
            if (mediaType == typeVideo) {
                startGlitchPreview();
            }
        } else {
            surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
            setupPhotoPreview();
        }

        // GlFilter.isActive is static and outlives this fragment, so it is reset to match touchModeOn starting
        // as false.
        GlFilter.isActive = 0;
        // Both panels are still closed at this point, so refreshFilterList returns without loading
        // rows; the toggle at the end of initViews fills the list.
        refreshFilterList();
        updateTouchButton();
        updateModeButtons();
        updateAudioButton();
        showIdleControls();

        // Horizontal touch position sets the strength of the active effect; touch mode toggles GlFilter.isActive on press/release
        view.setOnTouchListener((touchedView, event) -> {
            // Touch position example: on a 1080-pixel-wide display each step is 10 pixels, so x =
            // 545 gives 54. x = 1075 gives 107, which leaves progress at 100, and a negative x
            // clamps to 0.
            int width = activity.getWindowManager().getDefaultDisplay().getWidth();
            int touchX = (int) event.getX();
            int progress = 100;
            int value = touchX / (width / 100);
            if (value <= 0) {
                value = 0;
            }
            if (value < 100) {
                progress = value;
            }
            // Strength follows the finger only for the target whose selection is not index 0, and
            // this happens on every event, with or without touch mode. setProgress then makes the
            // seek bar listener repeat the same setIntensity.
            if (touchTarget == 1 && glitchIndex > 0) {
                glitchSeekBar.setProgress(progress);
                glitchStrength = progress / 100f;
                currentEffect.setIntensity(glitchStrength);
            }
            if (touchTarget == 2 && filterIndex > 0) {
                filterSeekBar.setProgress(progress);
                filterStrength = progress / 100f;
                currentFilter.setIntensity(filterStrength);
            }
            // In touch mode GlFilter.isActive is 0 while a finger is down and 1 after release. Move and other
            // actions are consumed here so they do not reach the view. Outside touch mode every
            // event returns false.
            if (touchModeOn) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    GlFilter.isActive = 0;
                } else if (action == MotionEvent.ACTION_UP) {
                    GlFilter.isActive = 1;
                } else {
                    return true;
                }
            }
            return false;
        });

        // The tour is built for video sources and for photos whose bitmap loaded. After a failed
        // photo load the fragment has already asked to pop itself.
        if (mediaType != typePhoto || sourceBitmap != null) {
            setupShowcase();
        }
        // Forcing the flag to false and then toggling opens the effect panel. The screen therefore
        // starts with the effect list visible and its button tinted, and because index 28 is
        // non-zero, the effect seek bar is shown with touchTarget 1.
        glitchPanelOpen = false;
        toggleGlitchPanel();
    }

    /**
     * Sets the icons for the current mode and loads that mode's last saved file into the preview
     * button, with the gallery icon as placeholder. The audio toggle is visible only in video
     * mode.
     */
    private void updateModeButtons() {
        RequestOptions videoImageOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.ic_gallery)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(false);

        if (videoMode) {
            switchCameraButton.setImageResource(R.drawable.ic_switch_video);
            cameraButton.setImageResource(R.drawable.ic_video_play);
            audioButton.setVisibility(View.VISIBLE);
            Glide.with(activity).load(videoPath).apply(videoImageOptions).into(previewButton);
        } else {
            switchCameraButton.setImageResource(R.drawable.ic_switch_photo);
            cameraButton.setImageResource(R.drawable.ic_camera);
            audioButton.setVisibility(View.GONE);
            Glide.with(activity).load(photoPath).apply(videoImageOptions).into(previewButton);
        }
    }

    private void updateTouchButton() {
        touchButton.setImageResource(touchModeOn ? R.drawable.ic_touch : R.drawable.ic_touch_none);
    }

    /**
     * An inner, non-static class so it can write the enclosing fragment's orientation field.
     * Readings of ORIENTATION_UNKNOWN are ignored, which keeps the last snapped value.
     */
    public class OrientationListener extends OrientationEventListener {
        public OrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            if (orientation == ORIENTATION_UNKNOWN) return;
            CameraFilterFragment.this.orientation = computeOrientation(
                    orientation,
                    CameraFilterFragment.this.orientation
            );
        }
    }

    /**
     * Dismisses the dialog only if it is showing; the recording stop callback calls it.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Recording layout: the mode switches are hidden, and the record circle and elapsed time are
     * shown. showIdleControls reverses each of these.
     */
    private void showRecordingControls() {
        switchVideoButton.setVisibility(View.GONE);
        switchPhotoButton.setVisibility(View.GONE);
        switchCameraButton.setVisibility(View.GONE);
        recordCircleView.setVisibility(View.VISIBLE);
        recordTimeText.setVisibility(View.VISIBLE);
    }

    /**
     * One non-cancelable dialog is created per view and reused by showProgressDialog and
     * dismissProgressDialog.
     */
    private void createProgressDialog() {
        progressDialog = new ProgressDialog(activity, R.style.CustomDialog);
        progressDialog.setMessage(activity.getString(R.string.please_wait));
        progressDialog.setCancelable(false);
    }

    private void startGlitchPreview() {
        // Stays true from now until the prepared callback clears it, and is set back to true by
        // the error callback. While true, the filter, glitch, shuffle and camera buttons and the
        // list items only show an error toast.
        processing = true;
        // The pipeline is built off the UI thread. pipeline and recorder stay null until this thread
        // assigns them, so every use checks pipeline for null or runs after processing has cleared.
        new Thread() {
            @Override
            public void run() {
                // Only the current effect is added when the pipeline is built; filters enter later
                // through onFilterSelected. The prepared listener ends the processing block.
                pipeline = FilterFactory.fromVideo(sourceUri)
                        .setLoop(true)
                        .addFilter(effects.get(glitchIndex))
                        .configure(AppConfig.basePath + "/GlitchVideoMaker_Acme/recordCamera2.mp4", true, false)
                        .setOnPreparedListener(player -> {
                            processing = false;
                            DebugLog.logDebug("VideoFilterActivity", "onPrepared");
                        })
                        .setOnCompletionListener(player -> DebugLog.logDebug("VideoFilterActivity", "onCompletion"))
                        .setOnErrorListener((player, what, extra) -> {
                            // On a player error the controls stay blocked. If the tour is not on
                            // screen, the fragment shows a toast and pops itself. If the tour is
                            // showing, step 7 of the tour does the same pop once the tour
                            // finishes, because processing is still true.
                            processing = true;
                            if (!showcase.isShowing()) {
                                Toast.makeText(
                                        activity,
                                        activity.getString(R.string.video_error),
                                        Toast.LENGTH_SHORT
                                ).show();

                                try {
                                    // The pop uses the class name of the fragment in R.id.myLayout
                                    // as the back-stack entry name, with the inclusive flag, so
                                    // that entry and every entry above it are removed. A failed
                                    // lookup throws inside the try and is only printed.
                                    Fragment media = activity.getSupportFragmentManager().findFragmentById(R.id.myLayout);
                                    activity.getSupportFragmentManager().popBackStack(
                                            media.getClass().getName(),
                                            FragmentManager.POP_BACK_STACK_INCLUSIVE
                                    );
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            return false;
                        })
                        .applyTo(surfaceView);

                // The last VideoRecorder among the targets becomes the recorder. If none is found, recorder
                // stays null and the setupRecorderListener call that follows needs one.
                for (RenderTarget target : pipeline.getTargets()) {
                    if (target instanceof VideoRecorder) {
                        recorder = (VideoRecorder) target;
                    }
                }

                // Runs on the worker thread right after the targets are scanned; the callbacks it
                // installs move their work to the UI thread.
                setupRecorderListener();
            }
        }.start();
    }

    /**
     * Records or captures depending on videoMode. In video mode taps alternate between start and
     * stop, and they do nothing while recorder is null.
     */
    private void onCameraClick() {
        if (mediaType == typeVideo) {
            if (processing) {
                CommonUtils.showToast(activity, R.string.video_error, activity, Toast.LENGTH_SHORT);
                return;
            }
        }
        if (videoMode) {
            if (recorder != null) {
                if (isRecording) {
                    stopVideoRecording();
                } else {
                    startVideoRecording();
                }
            }
        } else {
            // Frame capture debounce example: a capture accepted at t = 1000 ms blocks taps up to
            // t = 1500 ms. A tap at 1400 returns, and a tap at 1600 captures.
            long currentTime = System.currentTimeMillis();
            if (lastCaptureTime != -1 && currentTime <= lastCaptureTime + 500) {
                return;
            }
            lastCaptureTime = System.currentTimeMillis();
            try {
                // The captured bitmap arrives in a callback that is moved to the UI thread. A null
                // pipeline throws NullPointerException at this call; the catch prints it, so the
                // tap is dropped.
                pipeline.captureFrame(bitmap -> activity.runOnUiThread(() -> {
                    if (bitmap == null) {
                        CommonUtils.showToast(
                                activity,
                                R.string.error,
                                activity,
                                Toast.LENGTH_SHORT
                        );
                    } else {
                        // savePhoto runs synchronously and sets photoPath, which the following
                        // check reads. The thumbnail comes from the in-memory bitmap, not from the
                        // file.
                        savePhoto(bitmap);
                        Glide.with(this).load(bitmap).into(previewButton);
                        // photoPath is empty if savePhoto has never set it or its write failed.
                        if (photoPath != null && !photoPath.equals("")) {
                            ((MainActivity) activity).addFragment(SharePhotoFragment.newInstance(photoPath, false));
                            InterstitialManager.refreshWithInterval(20);
                            // With a video source, playback is paused while the share screen is
                            // up.
                            if (mediaType == typeVideo) {
                                if (pipeline != null) {
                                    ((VideoInput) pipeline.getInput()).pause();
                                }
                            }
                        }
                    }
                }), true);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the item list for the open panel and marks the current selection; items.get requires
     * the list to be longer than filterIndex or glitchIndex. With no panel open the list is empty
     * and the adapter keeps its old rows. After the rows are replaced, the list scrolls to the
     * selection.
     */
    private void refreshFilterList() {
        List<ItemOption> items = new ArrayList<>();
        if (filterPanelOpen) {
            items = MediaUtils.getEffectItems(activity);
            items.get(filterIndex).setSelected(true);
        } else if (glitchPanelOpen) {
            items = MediaUtils.getGlitchItems(activity);
            items.get(glitchIndex).setSelected(true);
        }
        if (items.size() <= 0) {
            return;
        }
        adapterThumbnails.clear();
        adapterThumbnails.addAll(items);
        adapterItems.notifyDataSetChanged();
        if (filterPanelOpen) {
            filterList.scrollToPosition(filterIndex);
        } else if (glitchPanelOpen) {
            filterList.scrollToPosition(glitchIndex);
        }
    }

    /**
     * Queues every effect index except 0 and the current glitchIndex, then shuffles the queue.
     * With 3 effects and glitchIndex 1, the queue is just [2].
     */
    private void shuffleEffects() {
        shuffleQueue.clear();
        for (int i = 0; i < effects.size(); i++) {
            if (glitchIndex == i || i == 0) {
                continue;
            }
            shuffleQueue.add(i);
        }
        Collections.shuffle(shuffleQueue);
    }

    /**
     * Flips the filter panel, closes the glitch panel if it is open, and reloads the rows. Opening
     * with a non-zero filter shows the filter seek bar and points touch at it. Opening with filter
     * 0, or closing, leaves the seek bars and touchTarget unchanged.
     */
    private void toggleFilterPanel() {
        filterPanelOpen = !filterPanelOpen;
        tintFilterButton();
        if (glitchPanelOpen) {
            glitchPanelOpen = false;
            tintGlitchButton();
        }

        filterList.setVisibility(filterPanelOpen ? View.VISIBLE : View.GONE);
        refreshFilterList();

        if (filterPanelOpen) {
            if (filterIndex > 0) {
                touchTarget = 2;
                glitchSeekBar.setVisibility(View.GONE);
                filterSeekBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Works like toggleFilterPanel for the effect list: opening with a non-zero effect shows the
     * effect seek bar and points touch at it.
     */
    private void toggleGlitchPanel() {
        glitchPanelOpen = !glitchPanelOpen;
        tintGlitchButton();

        if (filterPanelOpen) {
            filterPanelOpen = false;
            tintFilterButton();
        }

        filterList.setVisibility(glitchPanelOpen ? View.VISIBLE : View.GONE);
        refreshFilterList();

        if (glitchPanelOpen) {
            if (glitchIndex > 0) {
                touchTarget = 1;
                glitchSeekBar.setVisibility(View.VISIBLE);
                filterSeekBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds the clicks and seek bar changes and builds the recording timer. Both seek bar
     * listeners ignore fromUser, so programmatic setProgress calls also update the intensity.
     */
    private void bindListeners() {
        hideCameraButton.setOnClickListener(this);
        touchButton.setOnClickListener(this);
        switchCameraButton.setOnClickListener(this);
        switchPhotoButton.setOnClickListener(this);
        switchVideoButton.setOnClickListener(this);
        audioButton.setOnClickListener(this);
        previewButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        glitchFxButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);

        glitchSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: progress 75 gives strength 0.75, which is applied to the current effect
                // at once.
                glitchStrength = progress / 100f;
                currentEffect.setIntensity(glitchStrength);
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
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                filterStrength = progress / 100f;
                currentFilter.setIntensity(filterStrength);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // recordTime counts ticks, not wall-clock time: each tick adds exactly 1000, whatever
        // delay the handler had.
        timerRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Reschedules itself every second, adding 1000 ms each time; it runs until onRecordStopped()
                    // removes it, and onRecordStarted() resets the count to 0 first.
                    recordTime += 1000;
                    recordTimeText.setText(TimeUtils.formatDuration(recordTime));
                    handler.postDelayed(this, 1000);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Attaches the recording callbacks to recorder, which must be non-null here. Both callbacks
     * run their work through runOnUiThread, so their view changes happen on the UI thread.
     */
    private void setupRecorderListener() {
        recorder.setRecordingCallback(new RecordingCallback() {
            @Override
            public void onRecordStarted() {
                // onRecordStarted() switches the UI to recording state. The timer first fires after one second,
                // so the display reads zero for that first second.
                activity.runOnUiThread(() -> {
                    // The audio and preview buttons are hidden during recording. The preview
                    // button comes back in both stop branches that keep the screen.
                    audioButton.setVisibility(View.GONE);
                    previewButton.setVisibility(View.GONE);
                    cameraButton.setImageResource(R.drawable.ic_video_pause);
                    showRecordingControls();
                    recordTime = 0;
                    recordTimeText.setText(TimeUtils.formatDuration(recordTime));
                    handler.postDelayed(timerRunnable, 1000);
                    applyKeepScreenOn(true);
                });
            }

            @Override
            public void onStop() {
            }

            // onRecordStopped() returns the UI to idle. Which branch runs depends on exitRequested, then on
            // discardRecording.
            @Override
            public void onRecordStopped() {
                activity.runOnUiThread(() -> {
                    // Screen wake is released and isRecording is cleared before the branching, so
                    // every branch leaves the recording state off.
                    applyKeepScreenOn(false);
                    isRecording = false;

                    // exit was confirmed in the dialog while recording
                    if (exitRequested) {
                        // The exit path scans the file and pops the fragment without touching the
                        // idle controls or opening the share screen. The flag is reset first, so a
                        // failure in the pop does not leave it set.
                        handler.removeCallbacks(timerRunnable);
                        try {
                            exitRequested = false;

                            MediaUtils.scanMedia(
                                    activity,
                                    new String[]{videoPath}
                            );

                            dismissProgressDialog();
                            InterstitialManager.refreshWithInterval(20);

                            Fragment media = activity.getSupportFragmentManager().findFragmentById(R.id.myLayout);
                            activity.getSupportFragmentManager().popBackStack(
                                    media.getClass().getName(),
                                    FragmentManager.POP_BACK_STACK_INCLUSIVE
                            );
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(
                                    activity,
                                    activity.getString(R.string.error),
                                    Toast.LENGTH_SHORT
                            ).show();
                        }
                        return;
                    }

                    // Normal path: the timer stops and the controls return to idle before the code
                    // decides whether to keep the file.
                    handler.removeCallbacks(timerRunnable);

                    audioButton.setVisibility(View.VISIBLE);
                    cameraButton.setImageResource(R.drawable.ic_video_play);
                    showIdleControls();
                    recordTime = 0;
                    recordTimeText.setText(TimeUtils.formatDuration(recordTime));

                    // Kept recording: after a 500 ms delay the thumbnail loads from videoPath,
                    // lastVideoPath moves to it and the share screen opens. The progress dialog is
                    // dismissed right away, before that delay runs.
                    if (!discardRecording) {
                        MediaUtils.scanMedia(
                                activity,
                                new String[]{videoPath}
                        );

                        RequestOptions options = new RequestOptions()
                                .centerCrop()
                                .placeholder(R.drawable.ic_gallery)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .skipMemoryCache(false);

                        // This Handler is created inside the runOnUiThread block, so its delayed
                        // task runs on the UI thread.
                        new Handler().postDelayed(() -> {
                            Glide.with(activity).load(videoPath).apply(options).into(previewButton);
                            lastVideoPath = videoPath;
                            previewButton.setVisibility(View.VISIBLE);

                            if (videoPath != null && !videoPath.equals("")) {
                                ((MainActivity) activity).addFragment(
                                        SharePhotoFragment.newInstance(videoPath, true)
                                );
                                InterstitialManager.refreshWithInterval(20);

                                if (mediaType == typeVideo) {
                                    if (pipeline != null) {
                                        ((VideoInput) pipeline.getInput()).pause();
                                    }
                                }
                            }
                        }, 500);

                        dismissProgressDialog();
                    } else {
                        // Discarded recording: onPause stopped the recorder directly, so no
                        // progress dialog was shown and none is dismissed. The file is deleted,
                        // and videoPath falls back to the last kept video only if the file
                        // existed.
                        discardRecording = false;
                        previewButton.setVisibility(View.VISIBLE);
                        File recordedFile = new File(videoPath);
                        if (recordedFile.exists()) {
                            recordedFile.delete();
                            videoPath = lastVideoPath;
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds the feature tour, which first points at the preview button. The Next button's click
     * is overridden to step through the targets by showcaseStep, and handleBack holds the same
     * step table, so back presses advance the tour too.
     */
    private void setupShowcase() {
        Button button = new Button(activity);
        button.setBackgroundColor(Color.parseColor("#3042EF"));
        button.setTextColor(Color.WHITE);

        TextPaint paint = new TextPaint();
        paint.setColor(Color.parseColor("#ffffff"));
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen._15ssp));
        paint.setFakeBoldText(true);

        buttonLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        buttonLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        // Margins are 12 density-independent units; at a density of 2.0 that is 24 pixels on every
        // side.
        int margin = (int) (getResources().getDisplayMetrics().density * 12);
        buttonLayoutParams.setMargins(margin, margin, margin, margin);

        showcase = new ShowcaseView.Builder(activity)
                .withMaterialShowcase()
                .singleShot(0L)
                .blockAllTouches()
                .setStyle(R.style.CustomShowcaseTheme)
                .useDecorViewAsParent()
                .replaceEndButton(button)
                .setContentTitlePaint(paint)
                .setTarget(new ViewTarget(R.id.imgPreview, activity))
                .setContentText(activity.getString(R.string.show_case_studio))
                .setContentTextPaint(paint)
                .build();

        showcase.setButtonText(activity.getString(R.string.next));
        showcase.setButtonPosition(buttonLayoutParams);
        // Steps 1 to 6 move the tour to another target. Step 7 hides it and, if the video pipeline
        // never became ready, pops the fragment. Taps past step 7 do nothing.
        showcase.overrideButtonClick(e -> {
            switch (++showcaseStep) {
                case 0:
                    showcase.setTarget(new ViewTarget(R.id.imgPreview, activity));
                    showcase.setContentText(activity.getString(R.string.show_case_studio));
                    showcase.setButtonPosition(buttonLayoutParams);
                    showcase.setButtonText(activity.getString(R.string.next));
                    break;
                case 1:
                    showcase.setTarget(new ViewTarget(R.id.imgCamera, activity));
                    showcase.setContentText(activity.getString(R.string.show_case_record));
                    showcase.setButtonPosition(buttonLayoutParams);
                    showcase.setButtonText(activity.getString(R.string.next));
                    break;
                case 2:
                    showcase.setTarget(new ViewTarget(R.id.imgGlitchFx, activity));
                    showcase.setContentText(activity.getString(R.string.show_case_glitch));
                    showcase.setButtonPosition(buttonLayoutParams);
                    showcase.setButtonText(activity.getString(R.string.next));
                    break;
                case 3:
                    showcase.setTarget(new ViewTarget(R.id.imgFilter, activity));
                    showcase.setContentText(activity.getString(R.string.show_case_filters));
                    showcase.setButtonPosition(buttonLayoutParams);
                    showcase.setButtonText(activity.getString(R.string.next));
                    break;
                case 4:
                    showcase.setTarget(new ViewTarget(R.id.imgRecord, activity));
                    showcase.setContentText(activity.getString(R.string.show_case_audio));
                    showcase.setButtonPosition(buttonLayoutParams);
                    showcase.setButtonText(activity.getString(R.string.next));
                    break;
                case 5:
                    showcase.setTarget(new ViewTarget(R.id.imgSwitchCamera, activity));
                    showcase.setContentText(activity.getString(R.string.show_case_camera_mode));
                    showcase.setButtonPosition(buttonLayoutParams);
                    showcase.setButtonText(activity.getString(R.string.next));
                    break;
                case 6:
                    showcase.setTarget(new ViewTarget(R.id.imgTouch, activity));
                    showcase.setContentText(activity.getString(R.string.show_case_touch_mode));
                    showcase.setButtonPosition(buttonLayoutParams);
                    showcase.setButtonText(activity.getString(R.string.done));
                    break;
                case 7:
                    showcase.hide();
                    if (processing) {
                        CommonUtils.showToast(activity, R.string.video_error, activity, Toast.LENGTH_SHORT);

                        try {
                            Fragment media = activity.getSupportFragmentManager().findFragmentById(R.id.myLayout);
                            activity.getSupportFragmentManager().popBackStack(
                                    media.getClass().getName(),
                                    FragmentManager.POP_BACK_STACK_INCLUSIVE
                            );
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                    break;
            }
        });
    }

    /**
     * Entering touch mode sets GlFilter.isActive to 1, the same value the touch listener restores
     * on finger up; leaving touch mode sets it to 0.
     */
    private void toggleTouchMode() {
        touchModeOn = !touchModeOn;
        if (touchModeOn) {
            GlFilter.isActive = 1;
            CommonUtils.showToast(activity, R.string.touch_guide, activity, Toast.LENGTH_SHORT);
        } else {
            GlFilter.isActive = 0;
        }
        updateTouchButton();
    }

    /**
     * Shown when a stop request reaches the recorder, and dismissed by the stop callback.
     */
    private void showProgressDialog() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Non-cancelable confirmation. Cancel only dismisses. OK either stops a recording in progress
     * and lets the stop callback pop, or pops the fragment at once.
     */
    private void showExitDialog() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_exit_fragment);
        dialog.setCancelable(false);

        TextView cancelText = dialog.findViewById(R.id.exitCancel);
        TextView okText = dialog.findViewById(R.id.exitOk);

        cancelText.setOnClickListener(v -> dialog.dismiss());

        okText.setOnClickListener(v -> {
            dialog.dismiss();
            // When stopping a recording, the pop happens in the onRecordStopped() callback once the recorder
            // reports completion. exitRequested tells that callback to leave instead of opening
            // the share screen.
            if (videoMode && recorder != null) {
                if (isRecording) {
                    exitRequested = true;
                    stopVideoRecording();
                } else {
                    try {
                        InterstitialManager.refreshWithInterval(20);
                        Fragment media = activity.getSupportFragmentManager().findFragmentById(R.id.myLayout);
                        activity.getSupportFragmentManager().popBackStack(
                                media.getClass().getName(),
                                FragmentManager.POP_BACK_STACK_INCLUSIVE
                        );
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtils.showToast(activity, R.string.error, activity, Toast.LENGTH_SHORT);
                    }
                }
            } else {
                try {
                    InterstitialManager.refreshWithInterval(20);
                    Fragment media = activity.getSupportFragmentManager().findFragmentById(R.id.myLayout);
                    activity.getSupportFragmentManager().popBackStack(
                            media.getClass().getName(),
                            FragmentManager.POP_BACK_STACK_INCLUSIVE
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.showToast(activity, R.string.error, activity, Toast.LENGTH_SHORT);
                }
            }
        });

        // Assigns the dialog window's animation style through its attributes object before
        // showing.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp;
        if (window != null) {
            wlp = window.getAttributes();
            wlp.windowAnimations = R.style.PauseDialogAnimation;
        }
        dialog.show();
    }

    private void showIdleControls() {
        switchVideoButton.setVisibility(View.VISIBLE);
        switchPhotoButton.setVisibility(View.VISIBLE);
        switchCameraButton.setVisibility(View.VISIBLE);
        recordCircleView.setVisibility(View.GONE);
        recordTimeText.setVisibility(View.GONE);
    }

    /**
     * Creates the output folder, then applies the same 1500 ms debounce that stop uses. The
     * debounce clock moves before startRecording, so a failed start also blocks another attempt
     * for 1500 ms.
     */
    private void startVideoRecording() {
        File videoDir = new File(AppConfig.basePath, "/GlitchVideoMaker_Acme/Video/");
        if (!videoDir.exists()) {
            videoDir.mkdirs();
        }
        try {
            long currentTime = System.currentTimeMillis();
            if (currentTime <= lastActionTime + 1500) {
                return;
            }
            lastActionTime = currentTime;

            recorder.setAudioEnabled(audioEnabled);
            // The file name is the local time formatted as yyyyMMdd_HHmmss, and the same string is
            // kept in videoStamp for the display fragment.
            String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());

            videoPath = AppConfig.basePath + "/GlitchVideoMaker_Acme/Video/" + timestamp + ".mp4";
            videoStamp = timestamp;

            recorder.setOutputPath(videoPath);
            // isRecording follows the return of recorder.startRecording(). The recording controls are switched
            // on in the onRecordStarted() callback, not here, so on false only the toast appears.
            isRecording = recorder.startRecording();

            if (!isRecording) {
                Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopVideoRecording() {
        long currentTime = System.currentTimeMillis();
        // Within 1500 ms of the last start, a stop tap does nothing and recording continues; the
        // progress dialog appears only when recorder.stopRecording() is actually reached.
        if (currentTime <= lastActionTime + 1500) {
            return;
        }
        // The progress dialog opens after the stop request and stays up until onRecordStopped
        // dismisses it.
        lastActionTime = currentTime;
        try {
            recorder.stopRecording();
            showProgressDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The filter button turns colorRed while its panel is open, and the glitch button uses
     * colorAccent the same way; both turn white when closed. SRC_IN recolours the icon's opaque
     * pixels.
     */
    private void tintFilterButton() {
        int color = ContextCompat.getColor(activity, filterPanelOpen ? R.color.colorRed : R.color.colorWhite);
        filterButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    private void tintGlitchButton() {
        int color = ContextCompat.getColor(activity, glitchPanelOpen ? R.color.colorAccent : R.color.colorWhite);
        glitchFxButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    private void updateAudioButton() {
        audioButton.setImageResource(audioEnabled ? R.drawable.ic_recor : R.drawable.ic_recor_none);
    }

    /**
     * Decodes the source image and builds the photo pipeline. URIs whose text ends in .gif are
     * decoded through MediaStore from the URI. Other URIs are resolved to a file path and loaded
     * scaled against the display width.
     */
    private void setupPhotoPreview() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        String filePath = UriPathUtils.getFilePath(activity, sourceUri);

        if (sourceUri.toString().toLowerCase().endsWith(".gif")) {
            try {
                sourceBitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), sourceUri);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            sourceBitmap = new BitmapLoader(activity).loadScaledBitmap(filePath, width);
        }

        // On a failed load the fragment pops itself and returns before the pipeline is built, so
        // pipeline and recorder stay null.
        if (sourceBitmap == null) {
            CommonUtils.showToast(activity, R.string.error, activity, Toast.LENGTH_SHORT);
            Fragment media = activity.getSupportFragmentManager().findFragmentById(R.id.myLayout);
            activity.getSupportFragmentManager().popBackStack(
                    media.getClass().getName(),
                    FragmentManager.POP_BACK_STACK_INCLUSIVE
            );
            return;
        }

        // Unlike the video pipeline, this one is built with both the current effect and the filter
        // at filterIndex.
        pipeline = FilterFactory.fromBitmap(sourceBitmap)
                .addFilter(currentEffect)
                .addFilter(filters.get(filterIndex))
                .configure(AppConfig.basePath + "/GlitchVideoMaker_Acme/photoCamera2.jpg", true, false)
                .applyTo(surfaceView);

        // The last VideoRecorder target becomes the recorder, the same as in the video path.
        for (RenderTarget target : pipeline.getTargets()) {
            if (target instanceof VideoRecorder) {
                recorder = (VideoRecorder) target;
            }
        }

        setupRecorderListener();
    }

    /**
     * Writes the bitmap as a quality-100 JPEG into a timestamped file under the Photo folder.
     * photoPath and photoStamp are set before the write, and an IOException, including a missing
     * file, clears photoPath so callers see an empty path. Both streams are closed in finally,
     * however the try ends.
     */
    private void savePhoto(Bitmap bitmap) {
        File photoDir = new File(AppConfig.basePath, "/GlitchVideoMaker_Acme/Photo/");
        if (!photoDir.exists()) {
            photoDir.mkdirs();
        }
        FileOutputStream outputStream = null;
        ByteArrayOutputStream byteStream = null;
        try {
            String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            photoPath = AppConfig.basePath + "/GlitchVideoMaker_Acme/Photo/" + timestamp + ".jpg";
            photoStamp = timestamp;
            File photoFile = new File(photoPath);
            if (!photoFile.exists()) {
                photoFile.createNewFile();
            }
            byteStream = new ByteArrayOutputStream();
            // The JPEG is compressed into memory first and then written to the file in a single
            // write.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteStream);
            outputStream = new FileOutputStream(photoFile);
            outputStream.write(byteStream.toByteArray());
            MediaUtils.scanMedia(activity, new String[]{photoPath});
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            photoPath = "";
        } catch (IOException e) {
            e.printStackTrace();
            photoPath = "";
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (byteStream != null) {
                try {
                    byteStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Clears previewOpened, resumes video playback and forgets any saved path whose file no longer
     * exists. If that path belonged to the current mode, the thumbnail is reset to the gallery
     * icon.
     */
    public void refreshAfterPreview() {
        previewOpened = false;
        if (mediaType == typeVideo) {
            if (pipeline != null) {
                ((VideoInput) pipeline.getInput()).resume();
            }
        }
        File videoFile = new File(videoPath);
        File photoFile = new File(photoPath);
        if (!videoFile.exists()) {
            videoPath = "";
            lastVideoPath = "";
            if (videoMode) {
                Glide.with(activity).load(Integer.valueOf(R.drawable.ic_gallery)).into(previewButton);
            }
        }
        if (!photoFile.exists()) {
            photoPath = "";
            if (!videoMode) {
                Glide.with(activity).load(Integer.valueOf(R.drawable.ic_gallery)).into(previewButton);
            }
        }
    }

    /**
     * Does the same resume as refreshAfterPreview without checking the saved files.
     */
    public void resumePreview() {
        previewOpened = false;
        if (mediaType == typeVideo) {
            if (pipeline != null) {
                ((VideoInput) pipeline.getInput()).resume();
            }
        }
    }

    /**
     * Back press order: a showing tour advances one step, otherwise an open panel closes,
     * otherwise the exit dialog appears. Closing a panel here hides the list but leaves the seek
     * bars and touchTarget as they are.
     */
    public void handleBack() {
        if (showcase != null && showcase.isShowing()) {
            switch (++showcaseStep) {
                case 0:
                    showcase.setTarget(new ViewTarget(R.id.imgPreview, activity));
                    showcase.setContentText(activity.getString(R.string.show_case_studio));
                    showcase.setButtonPosition(buttonLayoutParams);
                    showcase.setButtonText(activity.getString(R.string.next));
                    break;
                case 1:
                    showcase.setTarget(new ViewTarget(R.id.imgCamera, activity));
                    showcase.setContentText(activity.getString(R.string.show_case_record));
                    showcase.setButtonPosition(buttonLayoutParams);
                    showcase.setButtonText(activity.getString(R.string.next));
                    break;
                case 2:
                    showcase.setTarget(new ViewTarget(R.id.imgGlitchFx, activity));
                    showcase.setContentText(activity.getString(R.string.show_case_glitch));
                    showcase.setButtonPosition(buttonLayoutParams);
                    showcase.setButtonText(activity.getString(R.string.next));
                    break;
                case 3:
                    showcase.setTarget(new ViewTarget(R.id.imgFilter, activity));
                    showcase.setContentText(activity.getString(R.string.show_case_filters));
                    showcase.setButtonPosition(buttonLayoutParams);
                    showcase.setButtonText(activity.getString(R.string.next));
                    break;
                case 4:
                    showcase.setTarget(new ViewTarget(R.id.imgRecord, activity));
                    showcase.setContentText(activity.getString(R.string.show_case_audio));
                    showcase.setButtonPosition(buttonLayoutParams);
                    showcase.setButtonText(activity.getString(R.string.next));
                    break;
                case 5:
                    showcase.setTarget(new ViewTarget(R.id.imgSwitchCamera, activity));
                    showcase.setContentText(activity.getString(R.string.show_case_camera_mode));
                    showcase.setButtonPosition(buttonLayoutParams);
                    showcase.setButtonText(activity.getString(R.string.next));
                    break;
                case 6:
                    showcase.setTarget(new ViewTarget(R.id.imgTouch, activity));
                    showcase.setContentText(activity.getString(R.string.show_case_touch_mode));
                    showcase.setButtonPosition(buttonLayoutParams);
                    showcase.setButtonText(activity.getString(R.string.done));
                    break;
                case 7:
                    showcase.hide();
                    if (processing) {
                        CommonUtils.showToast(activity, R.string.video_error, activity, Toast.LENGTH_SHORT);

                        try {
                            Fragment media = activity.getSupportFragmentManager().findFragmentById(R.id.myLayout);
                            activity.getSupportFragmentManager().popBackStack(
                                    media.getClass().getName(),
                                    FragmentManager.POP_BACK_STACK_INCLUSIVE
                            );
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                    break;
            }
        } else {
            if (glitchPanelOpen) {
                glitchPanelOpen = false;
                tintGlitchButton();
                filterList.setVisibility(View.GONE);
            } else if (filterPanelOpen) {
                filterPanelOpen = false;
                tintFilterButton();
                filterList.setVisibility(View.GONE);
            } else {
                showExitDialog();
            }
        }
    }

    @Override
    public void onFilterSelected(int index) {
        if (mediaType == typeVideo) {
            if (processing) {
                CommonUtils.showToast(activity, R.string.video_error, activity, Toast.LENGTH_SHORT);
                return;
            }
        }
        if (glitchPanelOpen) {
            if (index != glitchIndex && index < effects.size()) {
                adapterThumbnails.get(glitchIndex).setSelected(false);
                adapterThumbnails.get(index).setSelected(true);

                adapterItems.notifyItemChanged(index);
                adapterItems.notifyItemChanged(glitchIndex);

                // The outgoing effect is removed before glitchIndex changes, the same order the
                // shuffle path keeps.
                pipeline.removeFilter(currentEffect);
                glitchIndex = index;
                currentEffect = effects.get(glitchIndex);
                pipeline.addFilter(currentEffect);

                glitchStrength = 0.5f;
                currentEffect.setIntensity(0.5f);
                glitchSeekBar.setProgress((int) (glitchStrength * 100));

                if (index == 0) {
                    glitchSeekBar.setVisibility(View.GONE);

                    if (filterIndex > 0) {
                        filterSeekBar.setVisibility(View.VISIBLE);
                        touchTarget = 2;
                    } else {
                        filterSeekBar.setVisibility(View.GONE);
                        touchTarget = -1;
                    }
                } else {
                    touchTarget = 1;
                    glitchSeekBar.setVisibility(View.VISIBLE);
                    filterSeekBar.setVisibility(View.GONE);
                }
            }
        } else if (filterPanelOpen) {
            if (index != filterIndex && index < filters.size()) {
                adapterThumbnails.get(filterIndex).setSelected(false);
                adapterThumbnails.get(index).setSelected(true);

                adapterItems.notifyItemChanged(index);
                adapterItems.notifyItemChanged(filterIndex);

                // The filter object at the old index is passed to pipeline.removeFilter before the new one is
                // passed to pipeline.addFilter, mirroring the effect swap.
                pipeline.removeFilter(filters.get(filterIndex));
                filterIndex = index;
                currentFilter = filters.get(filterIndex);
                pipeline.addFilter(currentFilter);

                filterStrength = 0.5f;
                currentFilter.setIntensity(0.5f);
                filterSeekBar.setProgress((int) (filterStrength * 100));

                if (index == 0) {
                    filterSeekBar.setVisibility(View.GONE);

                    if (glitchIndex > 0) {
                        glitchSeekBar.setVisibility(View.VISIBLE);
                        touchTarget = 1;
                    } else {
                        glitchSeekBar.setVisibility(View.GONE);
                        touchTarget = -1;
                    }
                } else {
                    touchTarget = 2;
                    filterSeekBar.setVisibility(View.VISIBLE);
                    glitchSeekBar.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Keeps the screen awake from recording start until the stop callback clears the flag.
     */
    private void applyKeepScreenOn(boolean keepOn) {
        if (keepOn) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    // Snaps to the nearest multiple of 90 degrees unless the angle is still within 50 degrees of the current one
    private int computeOrientation(int newAngle, int currentAngle) {
        boolean roundBucket = true;
        if (currentAngle != OrientationEventListener.ORIENTATION_UNKNOWN) {
            // Angles wrap, so the distance is taken the shorter way around. With current 0, a new
            // reading of 350 differs by 10, which keeps 0, while 300 differs by 60 and snaps.
            int diff = Math.abs(newAngle - currentAngle);
            int minDiff = Math.min(diff, 360 - diff);
            roundBucket = minDiff >= 50;
        }
        // Snap example: 300 + 45 = 345, and 345 / 90 = 3 gives 270. 350 + 45 = 395 gives 4, then
        // 360, which % 360 turns into 0.
        return roundBucket ? ((newAngle + 45) / 90) * 90 % 360 : currentAngle;
    }
}
