/*
 * Shows one saved photo or video with share buttons and a native ad, using the path and video flag
 * that newInstance puts in the arguments. onCreate reads those arguments, and onViewCreated hands
 * the inflated view to setupViews, which wires the buttons to onClick, loads the thumbnail and
 * fills the ad. onClick routes each button: back and home navigate, the thumbnail opens a preview,
 * and each app row calls shareToApp. shareToApp checks that the target package is installed before
 * the static shareMedia sends the file. The static isViewShown is set true in setupViews and false
 * in onDestroyView.
 */
package app.camera.filter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garlabex.videoeffects.ui.activity.MainActivity;
import com.garlabex.videoeffects.ui.activity.PreviewActivity;
import com.garlabex.videomaker.effects.R;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;

import app.core.ui.BaseFragment;
import app.effects.catalog.UriPathUtils;
import app.effects.catalog.MediaUtils;
import app.ads.AdManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.io.File;

/**
 * Share screen for one saved photo or video. Shared targets are the file at filePath, and isVideo
 * picks both the MIME type and the video-only controls.
 */
public class SharePhotoFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Static, so every instance shares it: it holds whatever the last setupViews or onDestroyView
     * wrote.
     */
    public static boolean isViewShown;
    public ImageView photoView;
    public ImageView playIcon;
    /**
     * Defaults to false, so a fragment built without arguments treats its file as a photo.
     */
    public boolean isVideo = false;
    public TextView titleView;
    /**
     * Set only from the arguments in onCreate; setupViews skips the thumbnail load when it is null
     * or empty.
     */
    public String filePath;

    /**
     * newInstance writes and onCreate reads these keys; a mismatch would leave filePath null and
     * isVideo false.
     */
    public static final String KEY_PHOTO_PATH = "photo_path";
    public static final String KEY_IS_VIDEO = "is_video";

    /**
     * The values go into the arguments Bundle, so onCreate reads them back also on an instance
     * the system rebuilds.
     */
    public static SharePhotoFragment newInstance(String filePath, boolean isVideo) {
        SharePhotoFragment fragment = new SharePhotoFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_PHOTO_PATH, filePath);
        bundle.putBoolean(KEY_IS_VIDEO, isVideo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields keep their defaults, null and false.
        if (getArguments() != null) {
            filePath = getArguments().getString(KEY_PHOTO_PATH);
            isVideo = getArguments().getBoolean(KEY_IS_VIDEO);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.fragment_share, container, false);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);
    }

    @SuppressLint("SetTextI18n")
    private void setupViews(View root) {
        isViewShown = true;
        // Every clickable view shares this fragment's single onClick, which tells them apart by
        // view id.
        root.findViewById(R.id.btn_back).setOnClickListener(this);
        root.findViewById(R.id.img_home).setOnClickListener(this);
        root.findViewById(R.id.layout_instagram).setOnClickListener(this);
        root.findViewById(R.id.layout_facebook).setOnClickListener(this);
        root.findViewById(R.id.layout_twitter).setOnClickListener(this);
        root.findViewById(R.id.layout_pinterest).setOnClickListener(this);
        root.findViewById(R.id.layout_more).setOnClickListener(this);
        root.findViewById(R.id.layout_youtube).setOnClickListener(this);
        photoView = root.findViewById(R.id.img_photo);
        titleView = root.findViewById(R.id.tv_title);
        // With a null or empty path no load is started, and photoView keeps what the layout gives
        // it.
        if (filePath != null && !filePath.equals("")) {
            // Both disk and memory caching are off, so the image is decoded from the file on each
            // load; a file rewritten at the same path is not shown from an old cache entry. The
            // placeholder shows until decoding finishes.
            RequestOptions option = new RequestOptions()
                .placeholder(R.drawable.ic_photo_default)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true);
            Glide.with(activity).load(filePath).apply(option).into(photoView);
        }
        titleView.setText(getString(R.string.save) + " & " + getString(R.string.share));
        // populateNativeAd returns at once when no ad is loaded, so the ad view stays as the
        // layout sets it.
        populateNativeAd(root);
        photoView.setOnClickListener(this);
        playIcon = root.findViewById(R.id.img_play);
        // The play icon and the video-only share row both follow isVideo, so a photo hides both.
        playIcon.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        View youtube = root.findViewById(R.id.layout_youtube);
        youtube.setVisibility(isVideo ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                activity.onBackPressed();
                break;
            // Casting the host to MainActivity requires this fragment to be hosted there; any
            // other host throws ClassCastException.
            case R.id.img_home:
                ((MainActivity) activity).replaceFragment(new HomeFragment());
                break;
            case R.id.img_photo:
                openPreview();
                break;
            case R.id.layout_instagram:
                // Each app row passes a fixed package name to shareToApp, which limits the send
                // intent to that one app.
                shareToApp("com.instagram.android");
                break;
            case R.id.layout_facebook:
                shareToApp("com.facebook.katana");
                break;
            case R.id.layout_twitter:
                shareToApp("com.twitter.android");
                break;
            case R.id.layout_pinterest:
                shareToApp("com.pinterest");
                break;
            case R.id.layout_youtube:
                shareToApp("com.google.android.youtube");
                break;
            case R.id.layout_more:
                // filePath must be non-null here, because new File(null) throws
                // NullPointerException.
                Uri uri = UriPathUtils.getFileUri(activity, new File(filePath));
                // Unlike the app rows, this path sets no target package; it builds the content Uri
                // first and hands it to MediaUtils.
                MediaUtils.shareMedia(activity, uri, isVideo);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Cleared before super, so the flag is already false while the view is being torn down.
        isViewShown = false;
        super.onDestroyView();
    }

    /**
     * Fills the layout's native ad view with the first loaded ad. Each asset view is registered on
     * adView and filled before setNativeAd, which is why that call comes last.
     */
    private void populateNativeAd(View view) {
        // With no loaded ad nothing is bound, and the ad view keeps its layout visibility.
        if (AdManager.getInstance().getNativeAds().isEmpty()) {
            return;
        }
        // The index is always 0, so every share screen shows the same ad until the ad list
        // changes.
        UnifiedNativeAd nativeAd = AdManager.getInstance().getNativeAd(0);
        UnifiedNativeAdView adView = view.findViewById(R.id.ad_view_home);
        adView.setVisibility(View.VISIBLE);

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);
        // CENTER_CROP fills the media view and crops the edges instead of leaving empty bars.
        mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        NativeAd.Image icon = nativeAd.getIcon();
        if (icon == null) {
            // INVISIBLE rather than GONE keeps the icon's space, so the headline does not shift.
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // The rating and the advertiser share one slot. For example, a rating of 4.5 shows the
        // stars and hides the advertiser, while no rating and advertiser "X" shows the text "X".
        // With neither, the stars are gone and the advertiser space is kept empty.
        if (nativeAd.getStarRating() == null) {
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
        // Called after all asset views are registered so the ad binds to the complete view.
        adView.setNativeAd(nativeAd);
    }

    /**
     * A video opens in the app as DisplayVideoFragment, and nothing happens if its file is
     * missing. A photo always starts PreviewActivity with its path.
     */
    private void openPreview() {
        if (isVideo) {
            File file = new File(filePath);
            if (file.exists()) {
                ((MainActivity) activity).addFragment(DisplayVideoFragment.newInstance(filePath, file.getName(), false));
            }
        } else {
            // From Lollipop the shared-element transition animates photoView into the preview
            // under the name "picture", which the preview's matching view must also carry. Older
            // versions start the activity without the transition.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Intent intent = new Intent(activity, PreviewActivity.class);
                intent.putExtra(PreviewActivity.KEY_PHOTO_PATH, filePath);
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, photoView, "picture");
                startActivity(intent, options.toBundle());
            } else {
                Intent intent = new Intent(activity, PreviewActivity.class);
                intent.putExtra(PreviewActivity.KEY_PHOTO_PATH, filePath);
                startActivity(intent);
            }
        }
    }

    /**
     * If the package is missing, a toast is shown and no intent is sent.
     */
    private void shareToApp(String appPackage) {
        if (isAppInstalled(appPackage, activity.getPackageManager())) {
            shareMedia(appPackage, activity, new File(filePath), isVideo);
        } else {
            Toast.makeText(getContext(), activity.getString(R.string.need_install_app), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package, and that is turned into
     * false; flags 0 asks for no extra package details.
     */
    private boolean isAppInstalled(String packageName, PackageManager manager) {
        try {
            manager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Static, so any context can call it. Both the send intent and the chooser carry
     * FLAG_ACTIVITY_NEW_TASK, so the context need not be an activity.
     */
    public static void shareMedia(String packageName, Context context, File mediaFile, boolean isVideo) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.setPackage(packageName);
        // Wildcard MIME types let the target app accept any image or video format.
        shareIntent.setType(isVideo ? "video/*" : "image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, UriPathUtils.getFileUri(context, mediaFile));
        // The send intent is wrapped in a chooser even though a package is set. The chooser needs
        // NEW_TASK of its own, because the inner intent's flags do not apply to it.
        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share_picture_to)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
