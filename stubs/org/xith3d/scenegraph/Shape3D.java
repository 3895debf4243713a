/* Stand-in for Xith3D's Shape3D: a leaf holding a geometry and an appearance (the real library is not served by any registry). */
package org.xith3d.scenegraph;

public class Shape3D extends Leaf {
    private Geometry geometry;
    private Appearance appearance;

    public Shape3D() {
    }

    public Shape3D(Geometry geometry, Appearance appearance) {
        this.geometry = geometry;
        this.appearance = appearance;
    }

    public Geometry getGeometry() {
        return this.geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    public final Appearance getAppearance() {
        return this.appearance;
    }

    /* With create = true a missing appearance is made and set, so the result is never null. */
    public final Appearance getAppearance(boolean create) {
        if (this.appearance == null && create) {
            this.appearance = new Appearance();
        }
        return this.appearance;
    }

    public final void setAppearance(Appearance appearance) {
        this.appearance = appearance;
    }
}
