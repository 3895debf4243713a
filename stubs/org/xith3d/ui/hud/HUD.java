// Stand-in for the Xith3D class org.xith3d.ui.hud.HUD, written for this project
// (the real library is not served by any registry). Widgets are kept, not drawn.
package org.xith3d.ui.hud;

import org.xith3d.ui.hud.base.WidgetContainer;

/**
 * A head-up display over a canvas. Its coordinate resolution is resX wide and as high as the
 * canvas aspect gives (4:3 while the canvas has no size yet).
 */
public class HUD {

    private final int canvasWidth;
    private final int canvasHeight;
    private final float resX;
    private final float resY;
    private final WidgetContainer contentPane;
    private final HUDCoordinatesConverter coordinatesConverter;

    public HUD(int canvasWidth, int canvasHeight, float resX) {
        final boolean sized = canvasWidth > 0 && canvasHeight > 0;
        this.canvasWidth = sized ? canvasWidth : 4;
        this.canvasHeight = sized ? canvasHeight : 3;
        this.resX = resX;
        this.resY = resX * this.canvasHeight / this.canvasWidth;
        this.contentPane = new ContentPane(this, this.resX, this.resY);
        this.coordinatesConverter = new HUDCoordinatesConverter(this.canvasWidth, this.canvasHeight, this.resX, this.resY);
    }

    public WidgetContainer getContentPane() {
        return this.contentPane;
    }

    public HUDCoordinatesConverter getCoordinatesConverter() {
        return this.coordinatesConverter;
    }

    /** Would re-layout and redraw the widgets; nothing is drawn here. */
    public void update() {
    }

    private static final class ContentPane extends WidgetContainer {

        ContentPane(HUD hud, float width, float height) {
            super(hud, width, height);
        }
    }
}
