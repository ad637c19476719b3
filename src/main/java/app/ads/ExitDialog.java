/*
 * Shows a leave-the-app bottom sheet. ExitDialogBuilder gathers the options, and build copies them
 * into final fields. show either exits at once or inflates the layout, fills exit_title and wires
 * btn_exit and btn_cancel_exit, so a custom layout must hold those three ids, with exit_title as a
 * TextView. Every exit path goes through exit, which calls the listener first and then finishes
 * the activity if finishOnExit is set.
 */
package app.ads;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Bottom sheet that asks whether to leave the app: exit tells the listener (and finishes the
 * activity when finishOnExit is set), cancel only closes the sheet.
 */
public class ExitDialog {

    /**
     * Called from exit before the activity is finished, when finishOnExit is set.
     */
    public interface ExitListener {
        void onExit();
    }

    private final AppCompatActivity activity;
    private final String appName;
    private final boolean showExit;
    private final int layoutRes;
    private final boolean finishOnExit;
    private final ExitListener listener;

    /**
     * Private, so dialogs come only from ExitDialogBuilder.build.
     */
    private ExitDialog(ExitDialogBuilder builder) {
        this.activity = builder.activity;
        this.appName = builder.appName;
        this.showExit = builder.showExit;
        // A layout of 0 means the default exit layout.
        this.layoutRes = builder.layoutRes != 0 ? builder.layoutRes : R.layout.lib_core_dialog_exit_app;
        this.finishOnExit = builder.finishOnExit;
        this.listener = builder.listener;
    }

    /**
     * True when the sheet is shown and the back press is consumed. Without showExit no sheet is
     * shown: the app exits at once and this returns false.
     */
    public boolean show() {
        if (!showExit) {
            exit();
            return false;
        }
        final BottomSheetDialog sheet = new BottomSheetDialog(activity);
        // Inflated with no parent, so the root's layout parameters from the layout file are not
        // applied.
        View view = activity.getLayoutInflater().inflate(layoutRes, null);
        sheet.setContentView(view);
        // A name set on the builder wins; otherwise the stored app name or the app's label is
        // used.
        String name = appName != null ? appName : AppPrefs.getAppName(activity);
        ((TextView) view.findViewById(R.id.exit_title)).setText(activity.getString(R.string.exit_title, name));
        // The sheet is dismissed before exit so it is not still showing when the activity
        // finishes.
        view.findViewById(R.id.btn_exit).setOnClickListener(v -> {
            sheet.dismiss();
            exit();
        });
        // Cancel neither calls the listener nor finishes the activity.
        view.findViewById(R.id.btn_cancel_exit).setOnClickListener(v -> sheet.dismiss());
        sheet.show();
        return true;
    }

    /**
     * With no listener and finishOnExit false this does nothing, and the exit button then only
     * closes the sheet.
     */
    private void exit() {
        if (listener != null)
            listener.onExit();
        if (finishOnExit)
            activity.finish();
    }

    /**
     * Each build makes a new dialog; dialogs built from one builder share its activity and
     * listener.
     */
    public static class ExitDialogBuilder {
        private final AppCompatActivity activity;
        private String appName;
        /**
         * Defaults: the sheet is shown, layout 0 (the default layout), no name, no listener, and
         * the activity is not finished.
         */
        private boolean showExit = true;
        private int layoutRes;
        private boolean finishOnExit;
        private ExitListener listener;

        public ExitDialogBuilder(AppCompatActivity activity) {
            this.activity = activity;
        }

        public ExitDialogBuilder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public ExitDialogBuilder setShowExit(boolean showExit) {
            this.showExit = showExit;
            return this;
        }

        public ExitDialogBuilder setLayoutRes(@LayoutRes int layoutRes) {
            this.layoutRes = layoutRes;
            return this;
        }

        public ExitDialogBuilder setFinishOnExit(boolean finishOnExit) {
            this.finishOnExit = finishOnExit;
            return this;
        }

        public ExitDialogBuilder setListener(ExitListener listener) {
            this.listener = listener;
            return this;
        }

        public ExitDialog build() {
            return new ExitDialog(this);
        }
    }
}
