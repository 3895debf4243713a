/* Stand-in for OpenMaLi's Matrix4f (the real library is not served by any registry): a row-major 4x4 matrix. */
package org.openmali.vecmath2;

public class Matrix4f {
    private final float[] m = new float[16];

    public Matrix4f() {
        for (int i = 0; i < 4; i++) {
            this.m[i * 5] = 1f;
        }
    }

    public final float get(int row, int column) {
        return this.m[row * 4 + column];
    }

    public final void set(int row, int column, float value) {
        this.m[row * 4 + column] = value;
    }

    public final void set(float m00, float m01, float m02, float m03,
                          float m10, float m11, float m12, float m13,
                          float m20, float m21, float m22, float m23,
                          float m30, float m31, float m32, float m33) {
        float[] v = {m00, m01, m02, m03, m10, m11, m12, m13, m20, m21, m22, m23, m30, m31, m32, m33};
        System.arraycopy(v, 0, this.m, 0, 16);
    }

    /** out = M * in */
    public final void transform(Vector4f in, Vector4f out) {
        float x = in.getX();
        float y = in.getY();
        float z = in.getZ();
        float w = in.getW();
        out.set(this.m[0] * x + this.m[1] * y + this.m[2] * z + this.m[3] * w,
                this.m[4] * x + this.m[5] * y + this.m[6] * z + this.m[7] * w,
                this.m[8] * x + this.m[9] * y + this.m[10] * z + this.m[11] * w,
                this.m[12] * x + this.m[13] * y + this.m[14] * z + this.m[15] * w);
    }
}
