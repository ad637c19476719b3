/*
 * create inflates the given layout into an AlertDialog and returns it unshown. The layout must
 * hold a TextView rate_title and the buttons btn_rate, btn_later and btn_never. The rate and never
 * buttons first record the choice through RateManager and then hand on to the shared confirm and
 * dismiss listeners; later uses ActionClickListener alone.
 */
package app.ads;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * Builds the rate dialog: rate opens the store page, later reminds after the interval, never stops
 * asking. However it closes, the callback is told that the exit flow is over.
 */
public final class RateDialogFactory {

    private RateDialogFactory() {
    }

    public static Dialog create(final Activity activity, int layoutRes, final RateCallback callback) {
        View view = activity.getLayoutInflater().inflate(layoutRes, null);
        final AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).create();
        ((TextView) view.findViewById(R.id.rate_title))
                .setText(activity.getString(R.string.rate_title, AppPrefs.getAppName(activity)));

        final View.OnClickListener confirm = new ConfirmClickListener(activity,
                IntentHelper.STORE_URL + activity.getPackageName(), dialog);
        view.findViewById(R.id.btn_rate).setOnClickListener(v -> {
            // The choice is stored before the confirm listener, which holds the store link, runs.
            RateManager.getInstance(activity).setRated(true);
            confirm.onClick(v);
        });
        view.findViewById(R.id.btn_later).setOnClickListener(new ActionClickListener(activity, dialog));
        final View.OnClickListener dismiss = new DismissClickListener(dialog);
        view.findViewById(R.id.btn_never).setOnClickListener(v -> {
            RateManager.getInstance(activity).neverAskAgain();
            dismiss.onClick(v);
        });

        // Runs for every dismissal, whatever caused it; a null callback is skipped.
        dialog.setOnDismissListener(d -> {
            if (callback != null)
                callback.onFinish();
        });
        // The caller shows the dialog.
        return dialog;
    }
}
