/*
 * Blends frames from several upstream targets in one draw. Each source's latest texture is stored
 * in a slot chosen by its position in frameTargets. Rendering happens once as many distinct
 * sources as textureCount have delivered a frame. The first slot is the base texture, and the
 * others bind to texture units 1 and up and to the samplers inputImageTexture2, inputImageTexture3
 * and so on. frameTargets must be set up with addFrameTarget or insertFrameTarget before frames
 * arrive.
 */
package gpu.filter;

import android.opengl.GLES20;

import app.strings.CommonUtils;
import camera.pipeline.filter.GlFilter;
import gpu.pipeline.RenderTarget;

import java.util.ArrayList;
import java.util.List;

public class FrameBlendFilter extends GlFilter {
    public int textureCount;
    public int[] textureIds;
    public int[] uniformLocations;
    public List<RenderTarget> receivedTargets;
    public List<RenderTarget> frameTargets;

    /**
     * numFrameInputs must be at least 1, since the extra-texture arrays hold numFrameInputs - 1
     * entries.
     */
    public FrameBlendFilter(int numFrameInputs) {
        this.textureCount = numFrameInputs;
        this.uniformLocations = new int[numFrameInputs - 1];
        this.textureIds = new int[numFrameInputs - 1];
        this.receivedTargets = new ArrayList<>(numFrameInputs);
        this.frameTargets = new ArrayList<>(numFrameInputs);
    }

    public void clearFrameTargets() {
        this.frameTargets.clear();
    }

    public List<RenderTarget> getFrameTargets() {
        return this.frameTargets;
    }

    @Override
    public synchronized void newTextureReady(int inputTexture, RenderTarget source) {
        if (!this.receivedTargets.contains(source)) {
            this.receivedTargets.add(source);
        }
        // The first frame target (or an unknown source) feeds the main texture.
        int index = this.frameTargets.lastIndexOf(source);
        if (index <= 0) {
            this.textureId = inputTexture;
        } else {
            this.textureIds[index - 1] = inputTexture;
        }
        // A repeated frame from the same source overwrites its slot but is not counted twice. With
        // frame targets A, B and C, the draw happens on the third distinct arrival and uses that
        // last source's size. Clearing the set then starts the wait for the next round.
        if (this.receivedTargets.size() == this.textureCount) {
            setWidth(source.getWidth());
            setHeight(source.getHeight());
            render();
            this.receivedTargets.clear();
        }
    }

    @Override
    public void applyUniforms() {
        super.applyUniforms();
        for (int i = 0; i < this.textureCount - 1; i++) {
            if (this.textureIds[i] != 0) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE1 + i);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureIds[i]);
                GLES20.glUniform1i(this.uniformLocations[i], i + 1);
            }
        }
    }

    @Override
    public void initLocations() {
        super.initLocations();
        for (int i = 0; i < this.textureCount - 1; i++) {
            this.uniformLocations[i] = GLES20.glGetUniformLocation(this.program, CommonUtils.newBuilder("inputImageTexture").append(i + 2).toString());
        }
    }

    public void addFrameTarget(RenderTarget renderTarget) {
        if (!this.frameTargets.contains(renderTarget)) {
            this.frameTargets.add(renderTarget);
        }
    }

    public void insertFrameTarget(RenderTarget renderTarget, int i) {
        if (this.frameTargets.contains(renderTarget)) {
            this.frameTargets.remove(renderTarget);
        }
        this.frameTargets.add(i, renderTarget);
    }
}
