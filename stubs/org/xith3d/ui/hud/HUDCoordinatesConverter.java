// Stand-in for the Xith3D class org.xith3d.ui.hud.HUDCoordinatesConverter, written for this project
// (the real library is not served by any registry).
package org.xith3d.ui.hud;

/** Converts between the HUD's horizontal and vertical coordinate units. */
public class HUDCoordinatesConverter {

    private final float pixelsPerUnitX;
    private final float pixelsPerUnitY;

    HUDCoordinatesConverter(int canvasWidth, int canvasHeight, float resX, float resY) {
        this.pixelsPerUnitX = canvasWidth / resX;
        this.pixelsPerUnitY = canvasHeight / resY;
    }

    /** The height (in HUD units) that is as long on screen as the given width (in HUD units). */
    public float getEqualHeight(float width) {
        return width * this.pixelsPerUnitX / this.pixelsPerUnitY;
    }
}
