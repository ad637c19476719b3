/*
 * Builds the home screen: four buttons for settings, studio, gallery and camera, plus a native ad
 * filled from AdManager when one is loaded. onViewCreated runs initViews, which binds the ad and
 * looks up the buttons, then setClickListeners, and onClick dispatches by view id to add the next
 * fragment on MainActivity or open the media picker. Studio, gallery and camera first go through
 * PermissionUtils.requestAllPermissions.
 */
package app.camera.filter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garlabex.mygallery.ui.activity.MediaPickerActivity;
import com.garlabex.videoeffects.ui.activity.MainActivity;
import com.garlabex.videomaker.effects.R;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.ui.BaseFragment;
import app.core.ui.PermissionUtils;
import app.ads.AdManager;
import app.ads.InterstitialManager;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class HomeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Assigned by initViews, so they are only usable after onViewCreated.
     */
    public ImageView settingButton, studioButton, galleryButton, cameraButton;
    public static final int AD_WIDTH_DP = 746;
    public static final int AD_HEIGHT_DP = 473;
    public static final int AD_SPACING_DP = 842;

    /**
     * Uses the first ad in AdManager's list and returns at once when the list is empty, leaving
     * the ad view untouched. Asset views are registered on the UnifiedNativeAdView before their
     * texts and images are filled in, and setNativeAd comes last.
     */
    private void bindNativeAd(View view) {
        if (AdManager.getInstance().getNativeAds().isEmpty()) {
            return;
        }
        UnifiedNativeAd nativeAd = AdManager.getInstance().getNativeAd(0);
        UnifiedNativeAdView adView = view.findViewById(R.id.ad_view_home);
        adView.setVisibility(View.VISIBLE);

        // Set the media view. Media content will be automatically populated in the media view once
        // adView.setNativeAd() is called.
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);
        mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        // The headline is guaranteed to be in every UnifiedNativeAd.
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
        // check before trying to display them.
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        NativeAd.Image icon = nativeAd.getIcon();

        // A missing icon is made INVISIBLE rather than GONE, so it still keeps its space in the
        // layout.
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // The advertiser is only shown when there is no star rating.
        if (nativeAd.getStarRating() == null) {
            // GONE collapses the rating view so the advertiser text can use its space; a missing
            // advertiser is only made INVISIBLE.
            adView.getStarRatingView().setVisibility(View.GONE);
            if (nativeAd.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
            adView.getAdvertiserView().setVisibility(View.GONE);
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);
    }

    private void initViews(View view) {
        bindNativeAd(view);
        settingButton = view.findViewById(R.id.imgSettingHome);
        studioButton = view.findViewById(R.id.imgStudioHome);
        galleryButton = view.findViewById(R.id.imgGalleryHome);
        cameraButton = view.findViewById(R.id.imgCameraHome);
    }

    private void setClickListeners() {
        settingButton.setOnClickListener(this);
        studioButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
    }

    /**
     * Studio, gallery and camera each pass a callback to requestAllPermissions: when the call
     * returns true the action runs at once, otherwise only that callback can perform it. Settings,
     * studio and gallery also call InterstitialManager.refreshWithInterval(20) when they open
     * something; camera does not.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgSettingHome:
                ((MainActivity) activity).addFragment(new SettingFragment());
                InterstitialManager.refreshWithInterval(20);
                break;
            case R.id.imgStudioHome:
                // The immediate path and the callback repeat the same two steps, so a change to
                // one must be made to the other too.
                if (PermissionUtils.requestAllPermissions(activity, granted -> {
                    ((MainActivity) activity).addFragment(new StudioFragment());
                    InterstitialManager.refreshWithInterval(20);
                })) {
                    ((MainActivity) activity).addFragment(new StudioFragment());
                    InterstitialManager.refreshWithInterval(20);
                }
                break;
            case R.id.imgGalleryHome:
                if (PermissionUtils.requestAllPermissions(activity, granted -> {
                    openGallery();
                })) {
                    openGallery();
                }
                break;
            case R.id.imgCameraHome:
                if (PermissionUtils.requestAllPermissions(activity, granted -> openCamera())) {
                    openCamera();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    /**
     * initViews must run first because setClickListeners uses the button fields it assigns.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        setClickListeners();

    }

    /**
     * Launches MediaPickerActivity for all media types with REQUEST_CODE_PICK and 1 as its second
     * argument, then calls InterstitialManager.refreshWithInterval(20) as the settings and studio
     * actions do.
     */
    private void openGallery() {
        MediaPickerActivity.launch(activity, 1, MediaPickerActivity.MEDIA_TYPE_ALL, MediaPickerActivity.REQUEST_CODE_PICK);
        InterstitialManager.refreshWithInterval(20);
    }

    private boolean isImageFile(String filePath) {
        return filePath.toLowerCase().endsWith("jpeg") || filePath.toLowerCase().endsWith("jpg")
                || filePath.toLowerCase().endsWith("png") || filePath.toLowerCase().endsWith("gif")
                || filePath.toLowerCase().endsWith("bmp") || filePath.toLowerCase().endsWith("webp");
    }

    private boolean isVideoFile(String filePath) {
        return filePath.toLowerCase().endsWith("mpeg") || filePath.toLowerCase().endsWith("mpg")
                || filePath.toLowerCase().endsWith("mp4") || filePath.toLowerCase().endsWith("m4v")
                || filePath.toLowerCase().endsWith("mov") || filePath.toLowerCase().endsWith("3gp")
                || filePath.toLowerCase().endsWith("3gpp") || filePath.toLowerCase().endsWith("3g2")
                || filePath.toLowerCase().endsWith("3gpp2") || filePath.toLowerCase().endsWith("mkv")
                || filePath.toLowerCase().endsWith("webm") || filePath.toLowerCase().endsWith("ts")
                || filePath.toLowerCase().endsWith("avi");
    }

    /**
     * Adds CameraFilterFragment2 through MainActivity.addFragment; the cast requires the host
     * activity to be a MainActivity.
     */
    private void openCamera() {
        ((MainActivity) activity).addFragment(new CameraFilterFragment2());
    }
}
