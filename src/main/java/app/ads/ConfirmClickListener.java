package app.ads;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

/**
 * Opens the stored link through IntentHelper, then cancels the dialog, so the dialog only closes
 * once the open call has returned.
 */
public final class ConfirmClickListener implements View.OnClickListener {
    private final Activity activity;
    private final String url;
    private final Dialog dialog;

    public ConfirmClickListener(Activity activity, String url, Dialog dialog) {
        this.activity = activity;
        this.url = url;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        IntentHelper.open(activity, url);
        dialog.cancel();
    }
}
