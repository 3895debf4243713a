/* Stand-in for OpenMaLi's Vector4f (the real library is not served by any registry): a homogeneous vector. */
package org.openmali.vecmath2;

public class Vector4f {
    private float x;
    private float y;
    private float z;
    private float w;

    public static Vector4f fromPool() {
        return new Vector4f();
    }

    public final float getX() {
        return this.x;
    }

    public final float getY() {
        return this.y;
    }

    public final float getZ() {
        return this.z;
    }

    public final float getW() {
        return this.w;
    }

    public final Vector4f set(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
        return this;
    }
}
