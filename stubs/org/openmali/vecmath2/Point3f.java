/* Stand-in for OpenMaLi's Point3f (the real library is not served by any registry). */
package org.openmali.vecmath2;

public class Point3f extends Tuple3f {
    public Point3f() {
    }

    public Point3f(float x, float y, float z) {
        super(x, y, z);
    }

    public Point3f(float[] values) {
        super(values[0], values[1], values[2]);
    }

    public Point3f(Tuple3f t) {
        super(t);
    }

    public static Point3f fromPool() {
        return new Point3f();
    }

    public static void toPool(Point3f p) {
        // no pool: the garbage collector takes it
    }

    public final float distance(Point3f p) {
        float dx = this.x - p.x;
        float dy = this.y - p.y;
        float dz = this.z - p.z;
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    public final float distanceToOrigin() {
        return (float) Math.sqrt(this.x * this.x + this.y * this.y + this.z * this.z);
    }
}
