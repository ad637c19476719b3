/*
 * An image view whose setVisibility also gives its parent view the same visibility. Hiding the
 * icon therefore hides the whole container around it, caption included, and showing the icon
 * brings the container back.
 */
package app.camera.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The icon of a camera-screen control that the code hides and shows: its control, caption
 * included, goes and comes back with it.
 */
public class ControlIcon extends AppCompatImageView {
    public ControlIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setVisibility(int visibility) {
        // The parent must be a View: before the icon is attached, getParent is null and the cast
        // on the next line throws NullPointerException.
        super.setVisibility(visibility);
        ((View) getParent()).setVisibility(visibility);
    }
}
