// Stand-in for the Xith3D class org.xith3d.render.Clipper, written for this project
// (the real library is not served by any registry). The clip planes are only stored.
package org.xith3d.render;

import org.openmali.spatial.bodies.Plane;

/** Up to six user clip planes (index 0..5). */
public class Clipper {

    private static final int PLANE_COUNT = 6;

    private final Plane[] planes = new Plane[PLANE_COUNT];
    private final boolean[] planeEnabled = new boolean[PLANE_COUNT];
    private boolean useWorldCoordinateSystem;

    public Clipper() {
    }

    public void setPlane(int index, Plane plane) {
        this.planes[index] = plane;
    }

    public void setPlaneEnabled(int index, boolean enabled) {
        this.planeEnabled[index] = enabled;
    }

    public void setUseWorldCoordinateSystem(boolean useWorldCoordinateSystem) {
        this.useWorldCoordinateSystem = useWorldCoordinateSystem;
    }
}
