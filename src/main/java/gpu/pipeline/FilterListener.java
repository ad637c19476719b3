/*
 * Callback through which one node hands its freshly drawn output texture to the next node.
 */
package gpu.pipeline;

/**
 * Receives each frame a node has drawn: the texture holding it and the node that drew it.
 */
public interface FilterListener {
    void newTextureReady(int texture, RenderTarget source);
}
