/*
 * Dialog button handler that, whatever button index it receives, calls
 * IntentHelper.openAppSettings with the activity and request code fixed at construction.
 */
package app.ads;

import android.app.Activity;
import android.content.DialogInterface;

public final class OptionClickListener implements DialogInterface.OnClickListener {
    private final Activity activity;
    private final int requestCode;

    public OptionClickListener(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        IntentHelper.openAppSettings(this.activity, this.requestCode);
    }
}
