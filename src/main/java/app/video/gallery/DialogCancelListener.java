/*
 * Click listener that dismisses the Dialog passed to its constructor, regardless of which view was
 * clicked.
 */
package app.video.gallery;

import android.app.Dialog;
import android.view.View;

public final class DialogCancelListener implements View.OnClickListener {
	
	private final Dialog dialog;

    public DialogCancelListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
