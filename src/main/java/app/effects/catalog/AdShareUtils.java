/*
 * Static helpers that the screens call. Two pass ad work to BannerAd and NativeAdLoader; two build
 * implicit intents, one for a feedback mail and one to share the app's store link. None of them
 * keeps state, and every visible string comes from the app's resources, formatted with the app
 * name or package name.
 */
package app.effects.catalog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.garlabex.videomaker.effects.R;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import app.ads.BannerAd;
import app.ads.IntentHelper;
import app.ads.NativeAdLoader;

/**
 * Banner and native-ad helpers for the screens, plus the feedback mail and the share-app intent.
 */
public class AdShareUtils {

    /**
     * Adds an adaptive banner to the container; it stays GONE unless an ad loads.
     */
    public static void showBannerAd(FragmentActivity activity, FrameLayout container) {
        BannerAd.create(activity, container)
                .setAdUnitId(activity.getString(R.string.banner_ad_id))
                .load();
    }

    /**
     * Fills the ad view's asset views (ids ad_media, ad_headline, ...) from the native ad.
     */
    public static void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        NativeAdLoader.populateAdView(nativeAd, adView);
    }

    /**
     * Opens a mail app addressed to email, with the subject formatted from app_name and
     * packageName. The address goes both in the mailto Uri and in EXTRA_EMAIL. When no app handles
     * ACTION_SENDTO, the exception is caught and a short toast shows instead.
     */
    public static void sendFeedbackEmail(Activity activity, String packageName, String email) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        intent.putExtra(Intent.EXTRA_SUBJECT,
                activity.getString(R.string.feedback_subject, activity.getString(R.string.app_name), packageName));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.no_email_app, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shares the app's store link through the chooser.
     */
    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        // The text is share_app_text formatted with the app name and with IntentHelper.STORE_URL
        // followed by this app's package name.
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_app_text,
                activity.getString(R.string.app_name), IntentHelper.STORE_URL + activity.getPackageName()));
        // Wrapping the intent in a chooser lets the user pick the target app on each share.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_app)));
    }
}
