/* Stand-in for Xith3D's TriangleFanArray: one fan, every vertex after the second closes a triangle with vertex 0 and its predecessor (the real library is not served by any registry). */
package org.xith3d.scenegraph;

public class TriangleFanArray extends Geometry {
    public TriangleFanArray(int vertexCount) {
        super(vertexCount);
    }

    @Override
    final int triangleCount() {
        return Math.max(0, getVertexCount() - 2);
    }

    @Override
    final void triangle(int i, int[] out) {
        out[0] = 0;
        out[1] = i + 1;
        out[2] = i + 2;
    }
}
