/*
 * Combines several upstream nodes in one draw. It listens to up to numInputs sources and stores
 * each delivered texture in the slot matching that source's position in inputs. drawFrame first
 * draws every input, so their listener calls fill the slots, and then renders itself. Input 0 is
 * the base texture, and the other inputs are bound to texture units 1 and up.
 */
package camera.pipeline.multi;

import android.opengl.GLES20;

import camera.pipeline.filter.GlFilter;
import gpu.pipeline.BaseFilter;
import gpu.pipeline.RenderTarget;

import java.util.ArrayList;
import java.util.List;

/**
 * A start node combining several source nodes: input k is bound as inputImageTexture (k = 0) or
 * inputImageTexture(k + 1). Each frame draws every input, then this filter.
 */
public class MultiInputFilter extends GlFilter {
    public final int numInputs;
    public final List<BaseFilter> inputs = new ArrayList<>();
    /**
     * Slot k holds the last texture from inputs.get(k), or 0 until that input delivers one.
     */
    public final int[] inputTextures;
    /**
     * Slot 0 stays unused, because the first input goes through the base class's texture.
     */
    public final int[] inputLocations;

    public MultiInputFilter(int numInputs) {
        this.numInputs = numInputs;
        this.inputTextures = new int[numInputs];
        this.inputLocations = new int[numInputs];
    }

    public void addInput(BaseFilter input) {
        // Sources beyond numInputs and repeated sources are ignored without notice.
        if (inputs.size() < numInputs && !inputs.contains(input)) {
            inputs.add(input);
            input.addListener(this);
        }
    }

    @Override
    public void newTextureReady(int texture, RenderTarget source) {
        // A texture from a node that is not an input is ignored.
        int index = inputs.indexOf(source);
        if (index >= 0) {
            inputTextures[index] = texture;
        }
    }

    @Override
    public void drawFrame() {
        for (BaseFilter input : inputs) {
            input.drawFrame();
        }
        drawInputs();
    }

    /** Draws with the textures the inputs delivered, at the first input's size unless fixed. */
    public void drawInputs() {
        if (!fixedSize && !inputs.isEmpty()) {
            setWidth(inputs.get(0).getWidth());
            setHeight(inputs.get(0).getHeight());
        }
        textureId = inputTextures[0];
        render();
    }

    @Override
    public void initLocations() {
        super.initLocations();
        for (int i = 1; i < numInputs; i++) {
            // For i = 1 this looks up "inputImageTexture2".
            inputLocations[i] = GLES20.glGetUniformLocation(program, "inputImageTexture" + (i + 1));
        }
    }

    @Override
    public void applyUniforms() {
        super.applyUniforms();
        for (int i = 1; i < numInputs; i++) {
            // Input i goes to unit i. Unit 0 is made active again afterwards, so later binds
            // affect the base texture's unit.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputTextures[i]);
            GLES20.glUniform1i(inputLocations[i], i);
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    @Override
    public void destroy() {
        // The inputs are destroyed with this filter, so this filter owns them.
        super.destroy();
        for (BaseFilter input : inputs) {
            input.destroy();
        }
    }
}
