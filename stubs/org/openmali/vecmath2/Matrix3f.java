/* Stand-in for OpenMaLi's Matrix3f (the real library is not served by any registry): a row-major 3x3 matrix. */
package org.openmali.vecmath2;

public class Matrix3f {
    private final float[] m = new float[9];

    public Matrix3f() {
    }

    public final float get(int row, int column) {
        return this.m[row * 3 + column];
    }

    public final void set(int row, int column, float value) {
        this.m[row * 3 + column] = value;
    }

    public final float m00() { return this.m[0]; }
    public final float m01() { return this.m[1]; }
    public final float m02() { return this.m[2]; }
    public final float m10() { return this.m[3]; }
    public final float m11() { return this.m[4]; }
    public final float m12() { return this.m[5]; }
    public final float m20() { return this.m[6]; }
    public final float m21() { return this.m[7]; }
    public final float m22() { return this.m[8]; }

    public final Matrix3f m00(float v) { this.m[0] = v; return this; }
    public final Matrix3f m01(float v) { this.m[1] = v; return this; }
    public final Matrix3f m02(float v) { this.m[2] = v; return this; }
    public final Matrix3f m10(float v) { this.m[3] = v; return this; }
    public final Matrix3f m11(float v) { this.m[4] = v; return this; }
    public final Matrix3f m12(float v) { this.m[5] = v; return this; }
    public final Matrix3f m20(float v) { this.m[6] = v; return this; }
    public final Matrix3f m21(float v) { this.m[7] = v; return this; }
    public final Matrix3f m22(float v) { this.m[8] = v; return this; }

    /** In place: t = M * t. */
    public final void transform(Tuple3f t) {
        float x = t.getX();
        float y = t.getY();
        float z = t.getZ();
        t.set(this.m[0] * x + this.m[1] * y + this.m[2] * z,
              this.m[3] * x + this.m[4] * y + this.m[5] * z,
              this.m[6] * x + this.m[7] * y + this.m[8] * z);
    }

    public final Matrix3f setZero() {
        java.util.Arrays.fill(this.m, 0f);
        return this;
    }

    /** this += other */
    public final void add(Matrix3f other) {
        for (int i = 0; i < 9; i++) {
            this.m[i] += other.m[i];
        }
    }

    /** this = inverse(other); a singular matrix gives the zero matrix. */
    public final void invert(Matrix3f other) {
        float[] a = other.m;
        float c00 = a[4] * a[8] - a[5] * a[7];
        float c01 = a[5] * a[6] - a[3] * a[8];
        float c02 = a[3] * a[7] - a[4] * a[6];
        float det = a[0] * c00 + a[1] * c01 + a[2] * c02;
        if (det == 0f) {
            setZero();
            return;
        }
        float inv = 1f / det;
        float[] r = {
            c00 * inv, (a[2] * a[7] - a[1] * a[8]) * inv, (a[1] * a[5] - a[2] * a[4]) * inv,
            c01 * inv, (a[0] * a[8] - a[2] * a[6]) * inv, (a[2] * a[3] - a[0] * a[5]) * inv,
            c02 * inv, (a[1] * a[6] - a[0] * a[7]) * inv, (a[0] * a[4] - a[1] * a[3]) * inv,
        };
        System.arraycopy(r, 0, this.m, 0, 9);
    }
}
