/*
 * Launches the main activity under Robolectric, presses back and checks which dialog appears and
 * what each button does to the activity and the stored rate preferences. Tests that launch twice
 * depend on the preferences the first launch wrote, so the second launch sees the earlier choice.
 * RateManager's singleton and InterstitialManager are reset before each test, so state one test
 * leaves can't choose the next test's dialog.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garlabex.videoeffects.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Back with nothing on the back stack: the rate dialog on the first eligible launch, else the exit
 * sheet.
 */
@RunWith(RobolectricTestRunner.class)
public class ExitFlowTest {

    @Before
    public void reset() {
        RateManager.instance = null;
        InterstitialManager.destroy();
    }

    private static MainActivity launch() {
        // setup() takes the activity through create, start and resume, as a real launch would.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Presses back and returns the dialog it shows. */
    private static Dialog back(MainActivity activity) {
        activity.onBackPressed();
        // Idling lets anything the back press posted run before the latest dialog is read.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails here if back showed no dialog or the dialog is already closed.
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void rateOpensTheStoreAndIsNotAskedAgain() {
        MainActivity activity = launch();
        Dialog rate = back(activity);
        click(rate, R.id.btn_rate);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store intent is ACTION_VIEW on STORE_URL followed by the app's package name.
        assertEquals(IntentHelper.STORE_URL + activity.getPackageName(), store.getDataString());
        assertFalse(rate.isShowing());
        // Rating also finishes the activity and turns the rate prompt off for good.
        assertTrue(activity.isFinishing());
        assertFalse(AppPrefs.isRateEnabled(activity));
    }

    @Test
    public void laterWaitsForTheRemindInterval() {
        MainActivity activity = launch();
        click(back(activity), R.id.btn_later);
        assertTrue(activity.isFinishing());
        assertTrue(AppPrefs.isRateEnabled(activity));
        // Later keeps rating on but stores a remind date, so a launch within the interval gets the
        // exit sheet, recognised by its btn_exit.
        assertTrue(AppPrefs.getRemindDate(activity) > 0);

        MainActivity next = launch();
        assertNotNull(back(next).findViewById(R.id.btn_exit));
    }

    @Test
    public void neverStopsTheRatePromptAndTheExitSheetFinishes() {
        MainActivity activity = launch();
        Dialog rate = back(activity);
        click(rate, R.id.btn_never);
        assertFalse(AppPrefs.isRateEnabled(activity));

        MainActivity next = launch();
        Dialog exit = back(next);
        // The sheet's title is exit_title formatted with the app name.
        assertEquals(next.getString(R.string.exit_title, next.getString(R.string.app_name)),
                ((TextView) exit.findViewById(R.id.exit_title)).getText().toString());
        // Cancel closes the sheet and keeps the activity; the exit button below finishes it.
        click(exit, R.id.btn_cancel_exit);
        assertFalse(exit.isShowing());
        assertFalse(next.isFinishing());

        click(back(next), R.id.btn_exit);
        assertTrue(next.isFinishing());
    }

    @Test
    public void backWithScreensOnTheStackOnlyPops() {
        MainActivity activity = launch();
        // With one fragment on the back stack, back pops it and shows no dialog.
        activity.addFragment(new Fragment());
        ShadowLooper.idleMainLooper();
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
