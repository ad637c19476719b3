/*
 * Draws a RelativeLayout and its children onto a surface supplied from outside rather than the
 * window. In draw, the SurfaceController lends a canvas, the children render into it, and the
 * canvas is returned; with no canvas the normal path is used. In continuous mode every surface
 * draw schedules the next one, and in when-dirty mode a pre-draw listener asks for a redraw when
 * the view is dirty.
 */
package cn.garlavik.ezfilter.view.glview;

import android.content.Context;
import android.graphics.Canvas;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import video.gpu.pipeline.base.render.FrameListener;
import app.video.render.surface.SurfaceController;
import app.video.render.surface.GlView;

public class GLRelativeLayout extends RelativeLayout implements GlView {

  /**
   * Holds the surface and frame listener and hands out the canvas used by draw.
   */
  public SurfaceController glDelegate = new SurfaceController();

  /**
   * Defaults to redrawing only on change until setRenderMode is called.
   */
  public int renderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY;

  public GLRelativeLayout(Context context) {
    super(context);
    registerPreDrawListener();
  }

  public GLRelativeLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    registerPreDrawListener();
  }

  @Override
  public void draw(Canvas canvas) {
    final Canvas drawCanvas = glDelegate.lockCanvas(canvas);
    // Without a canvas from the controller, the view draws on screen in the usual way.
    if (drawCanvas == null) {
      super.draw(canvas);
    } else {
      super.draw(drawCanvas);
      // Unlocking happens after super.draw has finished writing to the canvas.
      glDelegate.unlockCanvas(drawCanvas);
      // 如果热刷新，则需要一直invalidate
      if (this.renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
        invalidate();
      }
    }
  }

  @Override
  public void setGLEnvironment(FrameListener env) {
    glDelegate.setFrameListener(env);
  }

  @Override
  public void setRenderMode(int mode) {
    renderMode = mode;
  }

  @Override
  public void setSurface(Surface surface) {
    glDelegate.setSurface(surface);
  }

  /**
   * Runs once from each constructor, so one listener is added per instance.
   */
  private void registerPreDrawListener() {
    final ViewTreeObserver observer = getViewTreeObserver();
    if (observer != null) {
      observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
          // Dirty views in when-dirty mode request a redraw so their changes reach the surface.
          if (isDirty() && renderMode == GLSurfaceView.RENDERMODE_WHEN_DIRTY) {
            invalidate();
          }
          // True lets this draw pass continue.
          return true;
        }
      });
    }
  }
}
