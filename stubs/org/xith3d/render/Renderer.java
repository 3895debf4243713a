// Stand-in for the Xith3D class org.xith3d.render.Renderer, written for this project
// (the real library is not served by any registry). Draws nothing; the sorting policy is only stored.
package org.xith3d.render;

public abstract class Renderer {

    public enum TransparentSortingPolicy {
        SORT_NONE, SORT_BY_Z_VALUE, SORT_FRONT_TO_BACK, SORT_BOUNDING_SPHERE_AND_EYE_RAY_INTERSECTION
    }

    private volatile TransparentSortingPolicy transparentSortingPolicy = TransparentSortingPolicy.SORT_BY_Z_VALUE;

    protected Renderer() {
    }

    public void setTransparentSortingPolicy(TransparentSortingPolicy policy) {
        this.transparentSortingPolicy = policy;
    }
}
