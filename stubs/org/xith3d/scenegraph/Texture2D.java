/* Stand-in for Xith3D's Texture2D: a two-dimensional texture (the real library is not served by any registry). */
package org.xith3d.scenegraph;

public class Texture2D extends Texture {
    /* A texture whose base level is the given image. */
    public Texture2D(TextureImage image) {
        super(image);
    }
}
