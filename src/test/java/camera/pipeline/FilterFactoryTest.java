/*
 * Opens Robolectric's camera 0, builds a camera-fed pipeline into a SurfaceFitView and checks how
 * orientation is handled. At orientation 0 the frame is the preview size with width and height
 * swapped. After setOrientation(1), the frame width equals the preview width. The pipeline and the
 * camera are released in finally.
 */
package camera.pipeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import camera.pipeline.filter.GlFilter;
import camera.pipeline.render.FilterPipeline;
import camera.pipeline.render.FrameCapture;
import cn.garlavik.ezfilter.core.environment.SurfaceFitView;

@RunWith(RobolectricTestRunner.class)
public class FilterFactoryTest {

    @Test
    public void cameraSourcePreviewsUprightInPortrait() throws Exception {
        Camera camera = Camera.open(0);
        Camera.Size size = camera.getParameters().getPreviewSize();
        SurfaceFitView view = new SurfaceFitView(RuntimeEnvironment.getApplication());
        view.setOrientation(0);
        FilterPipeline pipeline = FilterFactory.fromCamera(camera, size).addFilter(new GlFilter()).applyTo(view);
        try {
            // next waits for a frame drawn after all setup tasks, so the preview has started and
            // the frame reflects orientation 0.
            android.graphics.Bitmap portrait = FrameCapture.next(pipeline);
            assertTrue(shadowOf(camera).isPreviewing());
            // Portrait swaps the axes; for example, a 640x480 preview gives a 480x640 frame.
            assertEquals(size.height, portrait.getWidth());
            assertEquals(size.width, portrait.getHeight());

            view.setOrientation(1);
            // next again forces a frame drawn after the orientation change.
            android.graphics.Bitmap landscape = FrameCapture.next(pipeline);
            assertEquals(size.width, landscape.getWidth());
        } finally {
            pipeline.release();
            camera.release();
        }
    }
}
