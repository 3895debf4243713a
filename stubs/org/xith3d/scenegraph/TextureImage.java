/* Stand-in for Xith3D's TextureImage: the pixel data of one texture level, kept as a BufferedImage (the real library is not served by any registry). */
package org.xith3d.scenegraph;

import java.awt.image.BufferedImage;

public class TextureImage extends NodeComponent {
    private final BufferedImage image;

    public TextureImage(BufferedImage image) {
        if (image == null) {
            throw new NullPointerException("image must not be null");
        }
        this.image = image;
    }

    public final boolean hasAlpha() {
        return this.image.getColorModel().hasAlpha();
    }
}
