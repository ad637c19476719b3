/*
 * Checks that the settings rows start the right intents and that the close button empties the back
 * stack. Before each test RateManager's static instance is cleared and InterstitialManager is
 * destroyed, so neither carries state over from another test. The fragment is then added through
 * MainActivity.addFragment and committed by idling the looper.
 */
package app.camera.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.garlabex.videoeffects.ui.activity.MainActivity;
import com.garlabex.videomaker.effects.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.ads.IntentHelper;
import app.ads.InterstitialManager;
import app.ads.RateManager;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    private MainActivity activity;
    private SettingFragment fragment;

    @Before
    public void openSettings() {
        RateManager.instance = null;
        InterstitialManager.destroy();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        fragment = new SettingFragment();
        activity.addFragment(fragment);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void feedbackMoreAppsAndShareStartTheirIntents() {
        fragment.layoutFeedback.performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        // Feedback starts a SENDTO mail intent whose subject contains the app's package name.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:support@feedback.example"), mail.getData());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains(activity.getPackageName()));

        fragment.layoutMoreApp.performClick();
        ShadowLooper.idleMainLooper();
        // More apps shows a dialog fragment in the child manager under MORE_APPS_TAG; only its
        // positive button starts the store view, whose URL comes from the more_apps_url string.
        DialogFragment moreApps = (DialogFragment) fragment.getChildFragmentManager()
                .findFragmentByTag(IntentHelper.MORE_APPS_TAG);
        ((AlertDialog) moreApps.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(activity.getString(R.string.more_apps_url), store.getDataString());

        fragment.layoutShareApp.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Share wraps a SEND intent in a chooser; its text carries the store link built from
        // STORE_URL plus the package name.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
                .contains(IntentHelper.STORE_URL + activity.getPackageName()));
    }

    @Test
    public void backClosesSettings() {
        fragment.imgHideSetting.performClick();
        ShadowLooper.idleMainLooper();
        // Closing settings pops it, leaving home's empty back stack.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }
}
