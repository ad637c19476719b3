/*
 * Owns one framebuffer with an RGBA texture sized to frameWidth x frameHeight. bindOutput creates
 * or recreates the pair and binds it for drawing. onFrameDrawn unbinds it, passes the texture id
 * to a snapshot of the listeners, then calls onFrameSent. The listener list is guarded by its own
 * lock, and destroy deletes the GL objects before the parent's teardown.
 */
package gpu.pipeline;

import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.List;

/**
 * A node that draws into its own framebuffer texture and hands that texture to its listeners.
 * A source node (camera, video, bitmap, view) is one whose drawFrame() first fills its input.
 */
public class BaseFilter extends RenderTarget {
    public final List<FilterListener> listeners = new ArrayList<>();
    public int frameBuffer;
    public int outputTexture;
    private int bufferWidth;
    /**
     * The size the current texture was allocated with, compared against the frame size to detect a
     * resize.
     */
    private int bufferHeight;

    public void addListener(FilterListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void clearListeners() {
        synchronized (listeners) {
            listeners.clear();
        }
    }

    /** A source node fills its input here, then draws; other nodes draw when a texture arrives. */
    public void drawFrame() {
        render();
    }

    @Override
    public void bindOutput() {
        // Example: a frame going from 720x1280 to 1080x1920 deletes the old pair and allocates a
        // new, empty texture; an unchanged size skips straight to the bind.
        if (frameBuffer == 0 || bufferWidth != frameWidth || bufferHeight != frameHeight) {
            releaseFrameBuffer();
            int[] ids = new int[1];
            GLES20.glGenFramebuffers(1, ids, 0);
            frameBuffer = ids[0];
            GLES20.glGenTextures(1, ids, 0);
            outputTexture = ids[0];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, outputTexture);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, frameWidth, frameHeight, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, outputTexture, 0);
            bufferWidth = frameWidth;
            bufferHeight = frameHeight;
        }
        // Bound on every call, so drawing after this call targets this node's texture.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
    }

    @Override
    public void onFrameDrawn() {
        // Switches back to the default framebuffer before listeners draw with the texture.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        List<FilterListener> targets;
        synchronized (listeners) {
            // Copied under the lock so listeners can add or remove themselves while frames go out,
            // without the lock being held during their draws.
            targets = new ArrayList<>(listeners);
        }
        for (FilterListener next : targets) {
            next.newTextureReady(outputTexture, this);
        }
        onFrameSent();
    }

    /** Runs once the frame went to every listener. */
    public void onFrameSent() {
    }

    private void releaseFrameBuffer() {
        if (frameBuffer != 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{frameBuffer}, 0);
            GLES20.glDeleteTextures(1, new int[]{outputTexture}, 0);
        }
        frameBuffer = 0;
        outputTexture = 0;
    }

    @Override
    public void unbind() {
        super.unbind();
        // The ids are dropped without GL deletion, so the next bindOutput generates new ones.
        frameBuffer = 0;
        outputTexture = 0;
    }

    @Override
    public void destroy() {
        // The GL objects are deleted before the parent's teardown.
        releaseFrameBuffer();
        super.destroy();
    }
}
