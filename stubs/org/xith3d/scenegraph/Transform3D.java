/* Stand-in for Xith3D's Transform3D: a 4x4 affine transform with Java3D semantics, backed by a live Matrix4f (the real library is not served by any registry). */
package org.xith3d.scenegraph;

import org.openmali.vecmath2.AxisAngle3f;
import org.openmali.vecmath2.Matrix3f;
import org.openmali.vecmath2.Matrix4f;
import org.openmali.vecmath2.Tuple3f;
import org.openmali.vecmath2.Vector3f;

public class Transform3D {
    private final Matrix4f matrix = new Matrix4f();

    public Transform3D() {
        setIdentity();
    }

    /* The backing matrix itself (row-major, column 3 = translation); writing it changes this transform. */
    public final Matrix4f getMatrix4f() {
        return this.matrix;
    }

    public final void setIdentity() {
        this.matrix.set(1f, 0f, 0f, 0f,
                        0f, 1f, 0f, 0f,
                        0f, 0f, 1f, 0f,
                        0f, 0f, 0f, 1f);
    }

    /* Copies another transform into this one. */
    final void set(Transform3D t) {
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 4; c++) {
                this.matrix.set(r, c, t.matrix.get(r, c));
            }
        }
    }

    /* Identity rotation and scale with the given translation. */
    public final void set(Tuple3f translation) {
        setIdentity();
        setTranslation(translation);
    }

    public final void setTranslation(float x, float y, float z) {
        this.matrix.set(0, 3, x);
        this.matrix.set(1, 3, y);
        this.matrix.set(2, 3, z);
    }

    public final void setTranslation(Tuple3f translation) {
        setTranslation(translation.getX(), translation.getY(), translation.getZ());
    }

    public final Vector3f getTranslation() {
        return new Vector3f(this.matrix.get(0, 3), this.matrix.get(1, 3), this.matrix.get(2, 3));
    }

    public final void getTranslation(Tuple3f out) {
        out.set(this.matrix.get(0, 3), this.matrix.get(1, 3), this.matrix.get(2, 3));
    }

    /* Fills the argument with the rotation part (scale removed) and returns it. */
    public final Matrix3f getRotation(Matrix3f out) {
        for (int c = 0; c < 3; c++) {
            float len = columnLength(c);
            float f = len > 0f ? 1f / len : 0f;
            for (int r = 0; r < 3; r++) {
                out.set(r, c, this.matrix.get(r, c) * f);
            }
        }
        return out;
    }

    /* Replaces the whole transform by a rotation about X (angle in radians). */
    public final void rotX(float angle) {
        float s = (float) Math.sin(angle);
        float c = (float) Math.cos(angle);
        this.matrix.set(1f, 0f, 0f, 0f,
                        0f, c, -s, 0f,
                        0f, s, c, 0f,
                        0f, 0f, 0f, 1f);
    }

    public final void rotY(float angle) {
        float s = (float) Math.sin(angle);
        float c = (float) Math.cos(angle);
        this.matrix.set(c, 0f, s, 0f,
                        0f, 1f, 0f, 0f,
                        -s, 0f, c, 0f,
                        0f, 0f, 0f, 1f);
    }

    public final void rotZ(float angle) {
        float s = (float) Math.sin(angle);
        float c = (float) Math.cos(angle);
        this.matrix.set(c, -s, 0f, 0f,
                        s, c, 0f, 0f,
                        0f, 0f, 1f, 0f,
                        0f, 0f, 0f, 1f);
    }

    /* Sets the rotation part from an axis and angle, keeping the scale of each axis and the translation. */
    public final void setRotation(AxisAngle3f aa) {
        float x = aa.getX();
        float y = aa.getY();
        float z = aa.getZ();
        float len = (float) Math.sqrt(x * x + y * y + z * z);
        float[] rot = {1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f};
        if (len > 0f) {
            x /= len;
            y /= len;
            z /= len;
            float s = (float) Math.sin(aa.getAngle());
            float c = (float) Math.cos(aa.getAngle());
            float t = 1f - c;
            rot = new float[] {
                t * x * x + c,     t * x * y - s * z, t * x * z + s * y,
                t * x * y + s * z, t * y * y + c,     t * y * z - s * x,
                t * x * z - s * y, t * y * z + s * x, t * z * z + c
            };
        }
        float[] scale = {columnLength(0), columnLength(1), columnLength(2)};
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                this.matrix.set(r, c, rot[r * 3 + c] * scale[c]);
            }
        }
    }

    /* Sets a uniform scale: any existing scale is taken out of the rotation part first. */
    public final void setScale(float scale) {
        for (int c = 0; c < 3; c++) {
            float len = columnLength(c);
            float f = len > 0f ? scale / len : 0f;
            for (int r = 0; r < 3; r++) {
                this.matrix.set(r, c, this.matrix.get(r, c) * f);
            }
        }
    }

    /* this = this * t */
    public final void mul(Transform3D t) {
        float[] res = new float[16];
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 4; c++) {
                float sum = 0f;
                for (int k = 0; k < 4; k++) {
                    sum += this.matrix.get(r, k) * t.matrix.get(k, c);
                }
                res[r * 4 + c] = sum;
            }
        }
        for (int i = 0; i < 16; i++) {
            this.matrix.set(i / 4, i % 4, res[i]);
        }
    }

    /* Transforms a direction in place: applies the upper 3x3 part, no translation. */
    public final void transform(Vector3f v) {
        float x = v.getX();
        float y = v.getY();
        float z = v.getZ();
        v.set(this.matrix.get(0, 0) * x + this.matrix.get(0, 1) * y + this.matrix.get(0, 2) * z,
              this.matrix.get(1, 0) * x + this.matrix.get(1, 1) * y + this.matrix.get(1, 2) * z,
              this.matrix.get(2, 0) * x + this.matrix.get(2, 1) * y + this.matrix.get(2, 2) * z);
    }

    /* Transforms a point in place: upper 3x3 part plus translation. */
    final void transformPoint(float[] p, int offset) {
        float x = p[offset];
        float y = p[offset + 1];
        float z = p[offset + 2];
        for (int r = 0; r < 3; r++) {
            p[offset + r] = this.matrix.get(r, 0) * x + this.matrix.get(r, 1) * y + this.matrix.get(r, 2) * z + this.matrix.get(r, 3);
        }
    }

    /* Transforms a direction in place: upper 3x3 part only. */
    final void transformDirection(float[] p, int offset) {
        float x = p[offset];
        float y = p[offset + 1];
        float z = p[offset + 2];
        for (int r = 0; r < 3; r++) {
            p[offset + r] = this.matrix.get(r, 0) * x + this.matrix.get(r, 1) * y + this.matrix.get(r, 2) * z;
        }
    }

    final float get(int row, int column) {
        return this.matrix.get(row, column);
    }

    final void set(int row, int column, float value) {
        this.matrix.set(row, column, value);
    }

    private float columnLength(int c) {
        float x = this.matrix.get(0, c);
        float y = this.matrix.get(1, c);
        float z = this.matrix.get(2, c);
        return (float) Math.sqrt(x * x + y * y + z * z);
    }
}
