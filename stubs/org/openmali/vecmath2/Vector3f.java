/* Stand-in for OpenMaLi's Vector3f (the real library is not served by any registry). */
package org.openmali.vecmath2;

public class Vector3f extends Tuple3f {
    public Vector3f() {
    }

    public Vector3f(float x, float y, float z) {
        super(x, y, z);
    }

    public Vector3f(Tuple3f t) {
        super(t);
    }

    public static Vector3f fromPool() {
        return new Vector3f();
    }

    public static void toPool(Vector3f v) {
        // no pool: the garbage collector takes it
    }

    public final float lengthSquared() {
        return this.x * this.x + this.y * this.y + this.z * this.z;
    }

    public final float length() {
        return (float) Math.sqrt(lengthSquared());
    }

    public final Vector3f normalize() {
        float length = length();
        if (length > 0f) {
            mul(1f / length);
        }
        return this;
    }

    public final float dot(Vector3f v) {
        return this.x * v.x + this.y * v.y + this.z * v.z;
    }
}
