package app.ads;

import android.view.View;

/**
 * Dismisses the dialog passed in, on any click of the view.
 */
public final class DismissClickListener implements View.OnClickListener {
    private final g.c.b.c dialog;

    public DismissClickListener(g.c.b.c dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
