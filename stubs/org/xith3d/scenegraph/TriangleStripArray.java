/* Stand-in for Xith3D's TriangleStripArray: one or more triangle strips over consecutive vertices (the real library is not served by any registry). */
package org.xith3d.scenegraph;

public class TriangleStripArray extends Geometry {
    private final int[] stripVertexCounts;

    /* A single strip over all vertices. */
    public TriangleStripArray(int vertexCount) {
        this(vertexCount, new int[] {vertexCount});
    }

    /* Consecutive strips with the given vertex counts. */
    public TriangleStripArray(int vertexCount, int[] stripVertexCounts) {
        super(vertexCount);
        this.stripVertexCounts = stripVertexCounts.clone();
    }

    @Override
    final int triangleCount() {
        int count = 0;
        for (int n : this.stripVertexCounts) {
            count += Math.max(0, n - 2);
        }
        return count;
    }

    @Override
    final void triangle(int i, int[] out) {
        int first = 0;
        for (int n : this.stripVertexCounts) {
            int tris = Math.max(0, n - 2);
            if (i < tris) {
                int v = first + i;
                // every second triangle of a strip is wound the other way round
                out[0] = v;
                out[1] = (i % 2 == 0) ? v + 1 : v + 2;
                out[2] = (i % 2 == 0) ? v + 2 : v + 1;
                return;
            }
            i -= tris;
            first += n;
        }
        throw new IndexOutOfBoundsException("no such triangle");
    }
}
