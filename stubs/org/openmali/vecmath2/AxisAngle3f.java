/* Stand-in for OpenMaLi's AxisAngle3f (the real library is not served by any registry): a rotation axis and an angle in radians. */
package org.openmali.vecmath2;

public class AxisAngle3f {
    private float x;
    private float y;
    private float z;
    private float angle;

    public AxisAngle3f(float x, float y, float z, float angle) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.angle = angle;
    }

    public AxisAngle3f(Tuple3f axis, float angle) {
        this(axis.getX(), axis.getY(), axis.getZ(), angle);
    }

    public final void setAngle(float angle) {
        this.angle = angle;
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

    public final float getAngle() {
        return this.angle;
    }
}
