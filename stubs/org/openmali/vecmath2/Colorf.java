/* Stand-in for OpenMaLi's Colorf (the real library is not served by any registry): an RGB value. */
package org.openmali.vecmath2;

public class Colorf {
    public static final Colorf BLACK = new Colorf(0f, 0f, 0f);
    public static final Colorf WHITE = new Colorf(1f, 1f, 1f);
    public static final Colorf GRAY90 = new Colorf(0.9f, 0.9f, 0.9f);
    public static final Colorf GRAY80 = new Colorf(0.8f, 0.8f, 0.8f);
    public static final Colorf GRAY60 = new Colorf(0.6f, 0.6f, 0.6f);
    public static final Colorf RED = new Colorf(1f, 0f, 0f);
    public static final Colorf BLUE = new Colorf(0f, 0f, 1f);

    private float red;
    private float green;
    private float blue;

    public Colorf(float red, float green, float blue) {
        set(red, green, blue);
    }

    public final void set(float red, float green, float blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public final float getRed() {
        return this.red;
    }

    public final float getGreen() {
        return this.green;
    }

    public final float getBlue() {
        return this.blue;
    }
}
