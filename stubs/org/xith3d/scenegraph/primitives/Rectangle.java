/* Stand-in for Xith3D's Rectangle primitive: a textured quad of the given size, centred at the origin in the XY plane and facing +Z (the real library is not served by any registry). */
package org.xith3d.scenegraph.primitives;

import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Texture;
import org.xith3d.scenegraph.TriangleArray;

public class Rectangle extends Shape3D {
    public Rectangle(float width, float height, Texture texture) {
        float w = width / 2f;
        float h = height / 2f;
        // two counter-clockwise triangles: lower-left, lower-right, upper-right / lower-left, upper-right, upper-left
        float[] coords = {-w, -h, 0f, w, -h, 0f, w, h, 0f, -w, -h, 0f, w, h, 0f, -w, h, 0f};
        float[] texCoords = {0f, 0f, 1f, 0f, 1f, 1f, 0f, 0f, 1f, 1f, 0f, 1f};
        float[] normal = {0f, 0f, 1f};
        TriangleArray quad = new TriangleArray(6);
        quad.setCoordinates(0, coords);
        for (int i = 0; i < 6; i++) {
            quad.setNormal(i, normal);
            quad.setTextureCoordinate(0, i, texCoords[i * 2], texCoords[i * 2 + 1]);
        }
        setGeometry(quad);
        setTexture(texture);
    }

    public final void setTexture(Texture texture) {
        getAppearance(true).setTexture(texture);
    }
}
