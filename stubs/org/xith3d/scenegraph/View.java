/* Stand-in for Xith3D's View: the camera, a camera-to-world transform (the camera looks down -Z, right is +X, up is +Y) plus projection settings (the real library is not served by any registry). */
package org.xith3d.scenegraph;

import java.util.ArrayList;
import java.util.List;

import org.openmali.vecmath2.Vector3f;
import org.xith3d.render.Canvas3D;

public class View {
    private final Transform3D transform = new Transform3D();
    private final List<Canvas3D> canvases = new ArrayList<>();
    private float fieldOfView = (float) (Math.PI / 4.0);
    private float frontClipDistance = 0.1f;
    private float backClipDistance = 1000f;

    public View() {
    }

    /* Registers a canvas that shows this view (called by the environment when a canvas is added). */
    public final void addCanvas3D(Canvas3D canvas) {
        this.canvases.add(canvas);
    }

    public final Canvas3D getCanvas3D(int index) {
        return this.canvases.get(index);
    }

    /* The live camera-to-world transform. */
    public final Transform3D getTransform() {
        return this.transform;
    }

    /* Field of view in radians. */
    public final float getFieldOfView() {
        return this.fieldOfView;
    }

    public final void setFieldOfView(float fieldOfView) {
        this.fieldOfView = fieldOfView;
    }

    public final void setFrontClipDistance(float distance) {
        this.frontClipDistance = distance;
    }

    public final void setBackClipDistance(float distance) {
        this.backClipDistance = distance;
    }

    public final void setPosition(float x, float y, float z) {
        this.transform.setTranslation(x, y, z);
    }

    /* Places the camera at eye, looking at center, with the given up vector. */
    public final void lookAt(float eyeX, float eyeY, float eyeZ, float centerX, float centerY, float centerZ, float upX, float upY, float upZ) {
        lookAlong(eyeX, eyeY, eyeZ, centerX - eyeX, centerY - eyeY, centerZ - eyeZ, upX, upY, upZ);
    }

    /* Places the camera at pos, looking along dir, with the given up vector. */
    public final void lookAlong(float posX, float posY, float posZ, float dirX, float dirY, float dirZ, float upX, float upY, float upZ) {
        // camera z axis points backwards (the camera looks down -Z)
        float[] z = normalize(-dirX, -dirY, -dirZ);
        if (z == null) {
            this.transform.setTranslation(posX, posY, posZ);
            return; // no direction: keep the previous orientation
        }
        // x = up cross z
        float[] x = normalize(upY * z[2] - upZ * z[1], upZ * z[0] - upX * z[2], upX * z[1] - upY * z[0]);
        if (x == null) {
            this.transform.setTranslation(posX, posY, posZ);
            return; // up parallel to the direction: keep the previous orientation
        }
        // y = z cross x
        float[] y = {z[1] * x[2] - z[2] * x[1], z[2] * x[0] - z[0] * x[2], z[0] * x[1] - z[1] * x[0]};
        this.transform.getMatrix4f().set(x[0], y[0], z[0], posX,
                                         x[1], y[1], z[1], posY,
                                         x[2], y[2], z[2], posZ,
                                         0f, 0f, 0f, 1f);
    }

    /* The camera's right direction (+X of the camera) in world space. */
    public final void getRightDirection(Vector3f out) {
        column(0, out);
    }

    /* The camera's up direction (+Y of the camera) in world space. */
    public final void getUpDirection(Vector3f out) {
        column(1, out);
    }

    private void column(int c, Vector3f out) {
        out.set(this.transform.get(0, c), this.transform.get(1, c), this.transform.get(2, c));
        if (out.lengthSquared() > 0f) {
            out.normalize();
        }
    }

    private static float[] normalize(float x, float y, float z) {
        float len = (float) Math.sqrt(x * x + y * y + z * z);
        return len > 0f ? new float[] {x / len, y / len, z / len} : null;
    }
}
