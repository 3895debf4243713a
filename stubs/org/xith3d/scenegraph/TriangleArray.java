/* Stand-in for Xith3D's TriangleArray: every three vertices form one triangle (the real library is not served by any registry). */
package org.xith3d.scenegraph;

import org.openmali.spatial.polygons.Triangle;
import org.openmali.vecmath2.Tuple3f;

public class TriangleArray extends Geometry {
    public TriangleArray(int vertexCount) {
        super(vertexCount);
    }

    /* Triangles in the valid vertex range (see setInitialVertexIndex / setValidVertexCount). */
    public final int getTriangleCount() {
        return getValidVertexCount() / 3;
    }

    /* Fills the triangle with the coordinates of triangle i; false if there is no such triangle. */
    public final boolean getTriangle(int i, Triangle triangle) {
        if (i < 0 || i >= getTriangleCount()) {
            return false;
        }
        int first = getInitialVertexIndex() + i * 3;
        float[] p = new float[3];
        getCoordinate(first, p);
        Tuple3f a = new Tuple3f(p[0], p[1], p[2]);
        getCoordinate(first + 1, p);
        Tuple3f b = new Tuple3f(p[0], p[1], p[2]);
        getCoordinate(first + 2, p);
        Tuple3f c = new Tuple3f(p[0], p[1], p[2]);
        triangle.setVertexCoords(a, b, c);
        return true;
    }

    @Override
    final int triangleCount() {
        return getTriangleCount();
    }

    @Override
    final void triangle(int i, int[] out) {
        int first = getInitialVertexIndex() + i * 3;
        out[0] = first;
        out[1] = first + 1;
        out[2] = first + 2;
    }
}
