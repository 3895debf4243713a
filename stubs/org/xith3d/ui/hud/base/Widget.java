// Stand-in for the Xith3D class org.xith3d.ui.hud.base.Widget, written for this project
// (the real library is not served by any registry). Widgets keep their state; nothing is drawn.
package org.xith3d.ui.hud.base;

import org.xith3d.ui.hud.HUD;

/** A HUD element with a size, a position in its container and a visibility. */
public class Widget {

    private final HUD ownHUD; // only set for a HUD's content pane
    private volatile float width;
    private volatile float height;
    private volatile float x;
    private volatile float y;
    private volatile boolean visible = true;
    private volatile WidgetContainer container;

    protected Widget(float width, float height) {
        this(null, width, height);
    }

    Widget(HUD ownHUD, float width, float height) {
        this.ownHUD = ownHUD;
        this.width = width;
        this.height = height;
    }

    public WidgetContainer getContainer() {
        return this.container;
    }

    /** The HUD this widget is on (through its container), or null. */
    public HUD getHUD() {
        final WidgetContainer c = this.container;
        return c != null ? c.getHUD() : this.ownHUD;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    void attach(WidgetContainer container, float x, float y) {
        this.container = container;
        this.x = x;
        this.y = y;
    }

    void detach() {
        this.container = null;
    }
}
