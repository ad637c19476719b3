/*
 * Runs one upstream frame through several crop filters and composites their outputs. Each crop is
 * registered as an input, so its result comes back through newTextureReady and is stored by
 * MultiInputFilter before the group renders.
 */
package camera.pipeline.group;

import camera.pipeline.multi.MultiInputFilter;
import gpu.filter.QuadFilter;
import gpu.pipeline.RenderTarget;

import java.util.List;

/**
 * Crops each incoming frame into the regions of its QuadFilters and composites the crops through
 * getFragmentShader(), crop k bound as inputImageTexture (k = 0) or inputImageTexture(k + 1).
 */
public class FilterGroup extends MultiInputFilter {
    public final List<QuadFilter> crops;

    public FilterGroup(List<QuadFilter> crops) {
        super(crops.size());
        this.crops = crops;
        for (QuadFilter crop : crops) {
            addInput(crop);
        }
    }

    @Override
    public void newTextureReady(int texture, RenderTarget source) {
        // A texture from one of the crops is stored by the parent class. Returning here keeps crop
        // outputs from being treated as new upstream frames.
        if (inputs.contains(source)) {
            super.newTextureReady(texture, source);
            return;
        }
        // A frame from upstream: every crop draws it and reports back, then the crops are composed.
        for (QuadFilter crop : crops) {
            crop.newTextureReady(texture, source);
        }
        if (!fixedSize) {
            setWidth(source.getWidth());
            setHeight(source.getHeight());
        }
        // Crop 0's output becomes the main texture. The loop above has already run every crop on
        // this frame, so the other inputs hold matching crops.
        textureId = inputTextures[0];
        render();
    }
}
