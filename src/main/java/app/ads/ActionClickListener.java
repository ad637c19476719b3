/*
 * Click handler that calls AppPrefs.onRemindLater with the stored activity and then cancels the
 * stored dialog, in that order.
 */
package app.ads;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

public final class ActionClickListener implements View.OnClickListener {
    private final Activity activity;
    private final Dialog dialog;

    public ActionClickListener(Activity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        AppPrefs.onRemindLater(activity);
        dialog.cancel();
    }
}
