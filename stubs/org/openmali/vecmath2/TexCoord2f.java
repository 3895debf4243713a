/* Stand-in for OpenMaLi's TexCoord2f (the real library is not served by any registry): a texture coordinate pair. */
package org.openmali.vecmath2;

public class TexCoord2f {
    private float s;
    private float t;

    public TexCoord2f() {
    }

    public final TexCoord2f set(float s, float t) {
        this.s = s;
        this.t = t;
        return this;
    }

    public final float getS() {
        return this.s;
    }

    public final float getT() {
        return this.t;
    }
}
