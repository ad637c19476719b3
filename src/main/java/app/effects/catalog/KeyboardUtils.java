package app.effects.catalog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

/**
 * Description: The type Keyboard utils.
 */

public class KeyboardUtils {

    /**
     * Hide keyboard for the view
     *
     * @param mContext the m context
     * @param view     the view
     */
    public static void hideKeyboard(Context mContext, View view) {
        if (view == null) {
            return;
        }
        // Focus is cleared first so the view does not keep the editing cursor once the keyboard
        // goes away.
        if (view.isFocused()) {
            view.clearFocus();
        }
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        try {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }


    /**
     * To show keyboard.
     *
     * @param mContext the m context
     * @param view     the view
     */
    public static void showKeyboard(Context mContext, View view) {
        if (view == null) {
            return;
        }
        // showSoftInput acts only on a view that has input focus, so focus is requested before the
        // call.
        if (!view.isFocused()) {
            view.requestFocus();
        }
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        try {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Remove global layout listener.
     *
     * @param view     the view
     * @param listener the listener
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void removeGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    public static void toggleKeyboard(Activity activity) {
        InputMethodManager imeManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the keyboard: it is shown if hidden and hidden if shown.
        imeManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }
}
