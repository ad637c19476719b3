package app.ads;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

/**
 * Opens the stored text through IntentHelper, then cancels the dialog, so the dialog only closes
 * once the open call has returned.
 */
public final class ConfirmClickListener implements View.OnClickListener {
    private final Activity activity;
    private final String text;
    private final Dialog dialog;

    public ConfirmClickListener(Activity activity, String str, Dialog dialog) {
        this.activity = activity;
        this.text = str;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        Activity activity = this.activity;
        String str = this.text;
        Dialog dialog = this.dialog;
        IntentHelper.open(activity, str);
        dialog.cancel();
    }
}
