// Stand-in for the Xith3D class org.xith3d.render.config.DisplayMode, written for this project
// (the real library is not served by any registry).
package org.xith3d.render.config;

/** A screen mode: size in pixels, bits per pixel and refresh rate. */
public class DisplayMode {

    private final int width;
    private final int height;
    private final int bpp;
    private final int frequency;

    public DisplayMode(int width, int height, int bpp, int frequency) {
        this.width = width;
        this.height = height;
        this.bpp = bpp;
        this.frequency = frequency;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public int getBPP() {
        return this.bpp;
    }

    public int getFrequency() {
        return this.frequency;
    }

    @Override
    public String toString() {
        return this.width + "x" + this.height + "x" + this.bpp + "@" + this.frequency;
    }
}
