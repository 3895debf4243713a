// Stand-in for the Xith3D class org.xith3d.render.Canvas3D, written for this project
// (the real library is not served by any registry).
package org.xith3d.render;

/** The drawing surface of a Canvas3DPanel; its size is the panel's current size. */
public class Canvas3D {

    private static final float DEFAULT_ASPECT = 4f / 3f;

    private final Canvas3DPanel panel;
    private final CanvasPeer peer;
    private final RenderOptions renderOptions = new RenderOptions();

    Canvas3D(Canvas3DPanel panel) {
        this.panel = panel;
        this.peer = new CanvasPeer(panel);
    }

    public CanvasPeer getPeer() {
        return this.peer;
    }

    public int getWidth() {
        return this.panel.getWidth();
    }

    public int getHeight() {
        return this.panel.getHeight();
    }

    /** Width / height; 4:3 while the panel has no size yet. */
    public float getAspect() {
        final int width = getWidth();
        final int height = getHeight();
        if (width <= 0 || height <= 0) {
            return DEFAULT_ASPECT;
        }
        return (float) width / (float) height;
    }

    public RenderOptions getRenderOptions() {
        return this.renderOptions;
    }
}
