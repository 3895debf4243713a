/* Stand-in for Xith3D's TransformGroup: a group whose children are placed by a Transform3D (the real library is not served by any registry). */
package org.xith3d.scenegraph;

public class TransformGroup extends Group {
    private final Transform3D transform = new Transform3D();

    public TransformGroup() {
    }

    public TransformGroup(float x, float y, float z) {
        this.transform.setTranslation(x, y, z);
    }

    /* The live transform: changes to it take effect directly. */
    public final Transform3D getTransform() {
        return this.transform;
    }

    /* Copies the given transform into this group's transform. */
    public final void setTransform(Transform3D transform) {
        this.transform.set(transform);
    }

    /* The transform is read directly when needed, so there is no cached state to refresh. */
    public final void updateTransform() {
    }
}
