/*
 * RateDialogFactory calls onFinish from the rate dialog's dismiss listener, once for each time
 * that dialog closes.
 */
package app.ads;

/**
 * Told when the exit or rate flow is over and the host should close.
 */
public interface RateCallback {
    void onFinish();
}
