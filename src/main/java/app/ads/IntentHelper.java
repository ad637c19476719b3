/*
 * Static helpers for leaving the app. open starts a view intent for any link and turns a missing
 * handler into a toast. openAppSettings starts this app's system details page for a result.
 * showSettingsDialog is a non-cancelable alert for denied permissions, and openMoreApps shows
 * MoreAppsDialog under MORE_APPS_TAG. MoreAppsDialog is a DialogFragment, so the FragmentManager
 * recreates it after a configuration change; its link comes from R.string.more_apps_url and goes
 * through open.
 */
package app.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Store, settings and more-apps intents, and the dialog shown when permissions are denied.
 */
public final class IntentHelper {

    /**
     * Prefix of a store details link; RateDialogFactory appends the package name to get this app's
     * page.
     */
    public static final String STORE_URL = "https://play.google.com/store/apps/details?id=";
    /**
     * Each openMoreApps call adds a new fragment under this tag; show does not check whether one
     * is already there.
     */
    public static final String MORE_APPS_TAG = "MoreAppsDialog";

    private IntentHelper() {
    }

    /**
     * Opens a web or store link.
     */
    public static void open(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // When no installed app handles the link, the user gets a toast instead of a crash.
            Toast.makeText(activity, R.string.no_app_for_link, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens this app's page in the system settings; the result comes back under requestCode.
     */
    public static void openAppSettings(Activity activity, int requestCode) {
        // A "package:" URI naming this app selects its details page. Unlike open, this has no
        // catch, so an ActivityNotFoundException reaches the caller.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Explains that permissions are missing: one button opens the app's settings, the other runs
     * the given listener.
     */
    public static void showSettingsDialog(Activity activity, int requestCode, DialogInterface.OnClickListener listener) {
        // Not cancelable, so back presses and outside taps leave the dialog up and the user has to
        // choose a button. A null listener makes the negative button only close the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.permission_title)
                .setMessage(R.string.permission_message)
                .setCancelable(false)
                .setPositiveButton(R.string.permission_settings, new OptionClickListener(activity, requestCode))
                .setNegativeButton(R.string.permission_cancel, listener)
                .show();
    }

    public static void openMoreApps(FragmentManager fragmentManager) {
        new MoreAppsDialog().show(fragmentManager, MORE_APPS_TAG);
    }

    /**
     * Points to the publisher's other apps on the store.
     */
    public static class MoreAppsDialog extends DialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // requireActivity in the click handler is called at click time and throws
            // IllegalStateException if the fragment is no longer attached.
            return new AlertDialog.Builder(requireActivity())
                    .setTitle(R.string.more_apps)
                    .setMessage(R.string.more_apps_message)
                    .setPositiveButton(R.string.more_apps_open,
                            (dialog, which) -> open(requireActivity(), getString(R.string.more_apps_url)))
                    .setNegativeButton(R.string.permission_cancel, null)
                    .create();
        }
    }
}
