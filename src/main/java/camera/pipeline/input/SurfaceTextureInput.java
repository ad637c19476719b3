/*
 * Builds the SurfaceTexture lazily on the first drawFrame, where GL calls are made. A new OES
 * texture is configured, the SurfaceTexture wraps it, this node registers for frames, and the
 * onSurfaceTextureCreated hook lets a subclass attach its producer. Each posted frame reaches the
 * frameListener. The next drawFrame latches that frame, copies its transform for the vertex
 * shader, asks updateSize for the frame size, then renders. Subclasses override the two hooks and
 * destroy.
 */
package camera.pipeline.input;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import gpu.pipeline.BaseFilter;
import video.gpu.pipeline.base.render.FrameListener;

/**
 * A source node fed through a SurfaceTexture on an external (OES) texture: camera preview,
 * video decoder or a view's canvas. Each frame the producer posts asks the pipeline to render.
 */
public class SurfaceTextureInput extends BaseFilter implements SurfaceTexture.OnFrameAvailableListener {
    /**
     * Texture coordinates pass through the SurfaceTexture's matrix, which accounts for any flip or
     * crop in the producer's buffers.
     */
    public static final String OES_VERTEX_SHADER = "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "uniform mat4 textureTransform;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = (textureTransform * inputTextureCoordinate).xy;\n" +
            "}";

    /**
     * An external texture needs this extension line first, and a samplerExternalOES sampler in
     * place of sampler2D.
     */
    public static final String OES_FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform samplerExternalOES inputImageTexture;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";

    public SurfaceTexture surfaceTexture;
    public int oesTexture;
    public final float[] transform = new float[16];
    public int transformHandle;
    public FrameListener frameListener;

    public SurfaceTextureInput() {
        setVertexShader(OES_VERTEX_SHADER);
        setFragmentShader(OES_FRAGMENT_SHADER);
        // The producer's frames are upright in GL terms; stored frames keep their top row first.
        setVertexBuffer(newBuffer(new float[]{-1f, 1f, 1f, 1f, -1f, -1f, 1f, -1f}));
        // Identity until the first latched frame replaces it.
        Matrix.setIdentityM(transform, 0);
    }

    public void setFrameListener(FrameListener frameListener) {
        this.frameListener = frameListener;
    }

    /**
     * SurfaceTexture may call this on a thread other than the GL one. It therefore only signals;
     * the texture is read later, in drawFrame.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture texture) {
        if (frameListener != null) {
            frameListener.onFrameAvailable();
        }
    }

    @Override
    public int getTextureTarget() {
        return GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    }

    @Override
    public void drawFrame() {
        if (surfaceTexture == null) {
            int[] ids = new int[1];
            GLES20.glGenTextures(1, ids, 0);
            oesTexture = ids[0];
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTexture);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            // External textures allow only CLAMP_TO_EDGE wrapping.
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            surfaceTexture = new SurfaceTexture(oesTexture);
            surfaceTexture.setOnFrameAvailableListener(this);
            // The hook runs last, after the listener is set, so a frame produced right away still
            // signals.
            onSurfaceTextureCreated(surfaceTexture);
        }
        // updateTexImage latches the newest frame and needs the texture's GL context current. The
        // matrix is read after it because the matrix belongs to the latched frame.
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(transform);
        updateSize();
        // A zero size from updateSize skips the frame, for example a video that is not prepared
        // yet.
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        textureId = oesTexture;
        render();
    }

    /** The producer is connected to the texture here. */
    public void onSurfaceTextureCreated(SurfaceTexture texture) {
    }

    /** Sets the frame size from the producer; 0 skips the frame. */
    public void updateSize() {
    }

    @Override
    public void initLocations() {
        super.initLocations();
        transformHandle = GLES20.glGetUniformLocation(program, "textureTransform");
    }

    @Override
    public void applyUniforms() {
        super.applyUniforms();
        GLES20.glUniformMatrix4fv(transformHandle, 1, false, transform, 0);
    }

    @Override
    public void destroy() {
        super.destroy();
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
            // The texture is deleted only when a SurfaceTexture exists, because drawFrame creates
            // the two together.
            GLES20.glDeleteTextures(1, new int[]{oesTexture}, 0);
            oesTexture = 0;
        }
    }
}
