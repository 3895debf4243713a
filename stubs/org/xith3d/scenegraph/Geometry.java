/* Stand-in for Xith3D's Geometry: per-vertex coordinates, normals, colours and texture coordinates that round-trip (the real library is not served by any registry). */
package org.xith3d.scenegraph;

import java.util.ArrayList;
import java.util.List;

import org.openmali.vecmath2.TexCoord2f;
import org.openmali.vecmath2.Tuple3f;

public abstract class Geometry extends NodeComponent {
    public enum Optimization {
        NONE
    }

    private final int vertexCount;
    private final float[] coordinates;
    private final float[] normals;
    private final float[] colors;
    private final List<float[]> textureCoordinates = new ArrayList<>();
    private int initialVertexIndex;
    private int validVertexCount;
    private Optimization optimization;

    protected Geometry(int vertexCount) {
        this.vertexCount = vertexCount;
        this.coordinates = new float[vertexCount * 3];
        this.normals = new float[vertexCount * 3];
        this.colors = new float[vertexCount * 3];
        this.validVertexCount = vertexCount;
    }

    public final int getVertexCount() {
        return this.vertexCount;
    }

    public final void getCoordinate(int vertex, float[] out) {
        System.arraycopy(this.coordinates, vertex * 3, out, 0, 3);
    }

    public final void setCoordinate(int vertex, float x, float y, float z) {
        this.coordinates[vertex * 3] = x;
        this.coordinates[vertex * 3 + 1] = y;
        this.coordinates[vertex * 3 + 2] = z;
    }

    public final void setCoordinate(int vertex, Tuple3f coord) {
        setCoordinate(vertex, coord.getX(), coord.getY(), coord.getZ());
    }

    /* Sets coords.length / 3 consecutive vertices, starting at the given vertex. */
    public final void setCoordinates(int firstVertex, float[] coords) {
        System.arraycopy(coords, 0, this.coordinates, firstVertex * 3, coords.length / 3 * 3);
    }

    public final void getNormal(int vertex, float[] out) {
        System.arraycopy(this.normals, vertex * 3, out, 0, 3);
    }

    public final void setNormal(int vertex, float[] normal) {
        System.arraycopy(normal, 0, this.normals, vertex * 3, 3);
    }

    /* RGB colour of a vertex (the first three values of the array). */
    public final void setColor(int vertex, float[] color) {
        System.arraycopy(color, 0, this.colors, vertex * 3, 3);
    }

    public final void setTextureCoordinate(int unit, int vertex, float s, float t) {
        float[] tc = textureCoordinates(unit);
        tc[vertex * 2] = s;
        tc[vertex * 2 + 1] = t;
    }

    public final void setTextureCoordinate(int unit, int vertex, TexCoord2f texCoord) {
        setTextureCoordinate(unit, vertex, texCoord.getS(), texCoord.getT());
    }

    public final void setInitialVertexIndex(int index) {
        this.initialVertexIndex = index;
    }

    public final void setValidVertexCount(int count) {
        this.validVertexCount = count;
    }

    public final void setOptimization(Optimization optimization) {
        this.optimization = optimization;
    }

    /* Sets every vertex normal from the faces it belongs to (averaged where a vertex is shared by several faces). */
    public final void calculateFaceNormals() {
        float[] sum = new float[this.vertexCount * 3];
        int[] tri = new int[3];
        for (int i = 0; i < triangleCount(); i++) {
            triangle(i, tri);
            float[] n = faceNormal(tri);
            for (int k = 0; k < 3; k++) {
                for (int j = 0; j < 3; j++) {
                    sum[tri[k] * 3 + j] += n[j];
                }
            }
        }
        for (int v = 0; v < this.vertexCount; v++) {
            float x = sum[v * 3];
            float y = sum[v * 3 + 1];
            float z = sum[v * 3 + 2];
            float len = (float) Math.sqrt(x * x + y * y + z * z);
            if (len > 0f) {
                this.normals[v * 3] = x / len;
                this.normals[v * 3 + 1] = y / len;
                this.normals[v * 3 + 2] = z / len;
            }
        }
    }

    /* Applies a transform to all coordinates (as points) and normals (as directions, renormalised). */
    final void transform(Transform3D t) {
        for (int v = 0; v < this.vertexCount; v++) {
            t.transformPoint(this.coordinates, v * 3);
            t.transformDirection(this.normals, v * 3);
            float x = this.normals[v * 3];
            float y = this.normals[v * 3 + 1];
            float z = this.normals[v * 3 + 2];
            float len = (float) Math.sqrt(x * x + y * y + z * z);
            if (len > 0f) {
                this.normals[v * 3] = x / len;
                this.normals[v * 3 + 1] = y / len;
                this.normals[v * 3 + 2] = z / len;
            }
        }
    }

    final int getInitialVertexIndex() {
        return this.initialVertexIndex;
    }

    final int getValidVertexCount() {
        return this.validVertexCount;
    }

    /* Number of triangles this geometry is made of; plain geometries (e.g. lines) have none. */
    int triangleCount() {
        return 0;
    }

    /* Fills out with the three vertex indices of triangle i. */
    void triangle(int i, int[] out) {
        throw new IndexOutOfBoundsException("no triangle " + i);
    }

    private float[] faceNormal(int[] tri) {
        float[] c = this.coordinates;
        int a = tri[0] * 3;
        int b = tri[1] * 3;
        int d = tri[2] * 3;
        float ux = c[b] - c[a];
        float uy = c[b + 1] - c[a + 1];
        float uz = c[b + 2] - c[a + 2];
        float vx = c[d] - c[a];
        float vy = c[d + 1] - c[a + 1];
        float vz = c[d + 2] - c[a + 2];
        float nx = uy * vz - uz * vy;
        float ny = uz * vx - ux * vz;
        float nz = ux * vy - uy * vx;
        float len = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
        return len > 0f ? new float[] {nx / len, ny / len, nz / len} : new float[3];
    }

    private float[] textureCoordinates(int unit) {
        while (this.textureCoordinates.size() <= unit) {
            this.textureCoordinates.add(null);
        }
        float[] tc = this.textureCoordinates.get(unit);
        if (tc == null) {
            tc = new float[this.vertexCount * 2];
            this.textureCoordinates.set(unit, tc);
        }
        return tc;
    }
}
