/* Stand-in for OpenMaLi's Tuple3f (the real library is not served by any registry): three floats, mutators return this. */
package org.openmali.vecmath2;

public class Tuple3f {
    protected float x;
    protected float y;
    protected float z;

    public Tuple3f() {
    }

    public Tuple3f(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Tuple3f(Tuple3f t) {
        this(t.x, t.y, t.z);
    }

    public static Tuple3f fromPool() {
        return new Tuple3f();
    }

    public static void toPool(Tuple3f t) {
        // no pool: the garbage collector takes it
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

    public final Tuple3f setX(float x) {
        this.x = x;
        return this;
    }

    public final Tuple3f setY(float y) {
        this.y = y;
        return this;
    }

    public final Tuple3f setZ(float z) {
        this.z = z;
        return this;
    }

    public final Tuple3f addX(float d) {
        this.x += d;
        return this;
    }

    public final Tuple3f addY(float d) {
        this.y += d;
        return this;
    }

    public final Tuple3f addZ(float d) {
        this.z += d;
        return this;
    }

    public final Tuple3f subX(float d) {
        this.x -= d;
        return this;
    }

    public final Tuple3f subY(float d) {
        this.y -= d;
        return this;
    }

    public final Tuple3f subZ(float d) {
        this.z -= d;
        return this;
    }

    public final Tuple3f set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    public final Tuple3f set(Tuple3f t) {
        return set(t.x, t.y, t.z);
    }

    public final void get(float[] buffer) {
        buffer[0] = this.x;
        buffer[1] = this.y;
        buffer[2] = this.z;
    }

    public final Tuple3f setZero() {
        return set(0f, 0f, 0f);
    }

    public final Tuple3f negate() {
        return set(-this.x, -this.y, -this.z);
    }

    public final Tuple3f add(Tuple3f t) {
        return set(this.x + t.x, this.y + t.y, this.z + t.z);
    }

    public final Tuple3f sub(Tuple3f t) {
        return set(this.x - t.x, this.y - t.y, this.z - t.z);
    }

    /** this = a - b */
    public final Tuple3f sub(Tuple3f a, Tuple3f b) {
        return set(a.x - b.x, a.y - b.y, a.z - b.z);
    }

    public final Tuple3f mul(float f) {
        return set(this.x * f, this.y * f, this.z * f);
    }

    public final Tuple3f div(float f) {
        return set(this.x / f, this.y / f, this.z / f);
    }

    public final Tuple3f scale(float f) {
        return mul(f);
    }

    @Override
    public String toString() {
        return "(" + this.x + ", " + this.y + ", " + this.z + ")";
    }
}
