/*
 * Groups several render targets behind one filter: frames from outside go to the input targets,
 * and frames coming back from output targets are passed on to this filter's own listeners.
 * allTargets holds each member once, and size changes, unbind and destroy are sent to every target
 * in it. addInputTarget and addOutputTarget also register the target in allTargets, so a target
 * used in both roles gets size and lifecycle calls only once. The add methods and the fan-out
 * loops lock the list they touch.
 */
package gpu.filter;

import gpu.pipeline.FilterListener;
import camera.pipeline.filter.GlFilter;
import gpu.pipeline.RenderTarget;

import java.util.ArrayList;
import java.util.List;

public class FilterGroup extends GlFilter {
        public final List<RenderTarget> allTargets = new ArrayList<>();
        public final List<RenderTarget> inputTargets = new ArrayList<>();
        public final List<RenderTarget> outputTargets = new ArrayList<>();

        public List<RenderTarget> getAllTargets() {
            return this.allTargets;
        }

        public List<RenderTarget> getInputTargets() {
            return this.inputTargets;
        }

        public List<RenderTarget> getOutputTargets() {
            return this.outputTargets;
        }

        @Override

        public void newTextureReady(int inputTexture, RenderTarget source) {
            runTasks(preDrawTasks);

            // A frame from an output target has finished passing through the group, so the group
            // takes that target's size and announces the frame as its own. A frame from any other
            // source counts as outside input and goes to every input target with the original
            // source kept.
            if (this.outputTargets.contains(source)) {
                setWidth(source.getWidth());
                setHeight(source.getHeight());
                synchronized (this.listeners) {
                    for (FilterListener listener : this.listeners) {
                        listener.newTextureReady(inputTexture, this);
                    }
                }
            } else {
                synchronized (this.inputTargets) {
                    for (RenderTarget target : this.inputTargets) {
                        target.newTextureReady(inputTexture, source);
                    }
                }
            }
            // The pre-draw and post-draw tasks run once per call, whichever branch was taken.
            runTasks(postDrawTasks);
            onFrameSent();
        }

        @Override
        public void onSizeChanged(int width, int height) {
            synchronized (this.allTargets) {
                for (RenderTarget target : this.allTargets) {
                    target.onSizeChanged(width, height);
                }
            }
        }

        public void addOutputTarget(RenderTarget target) {
            synchronized (this.outputTargets) {
                this.outputTargets.add(target);
                // This runs while the outputTargets lock is still held. addTarget then takes the
                // allTargets lock and skips a target that is already present.
                addTarget(target);
            }
        }

        @Override
        public void destroy() {
            super.destroy();
            synchronized (this.allTargets) {
                for (RenderTarget target : this.allTargets) {
                    target.destroy();
                }
            }
        }

        @Override
        public void unbind() {
            synchronized (this.allTargets) {
                for (RenderTarget target : this.allTargets) {
                    target.unbind();
                }
            }
        }

        public void addInputTarget(RenderTarget target) {
            synchronized (this.inputTargets) {
                this.inputTargets.add(target);
                addTarget(target);
            }
        }

        public void addTarget(RenderTarget target) {
            synchronized (this.allTargets) {
                if (!this.allTargets.contains(target)) {
                    this.allTargets.add(target);
                }
            }
        }
    }
