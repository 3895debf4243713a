/* Stand-in for Xith3D's Texture: a texture with its image levels and boundary modes (the real library is not served by any registry). */
package org.xith3d.scenegraph;

import org.jagatoo.opengl.enums.TextureBoundaryMode;

public abstract class Texture extends NodeComponent {
    public enum MipmapMode {
        MULTI_LEVEL_MIPMAP
    }

    private final TextureImage[] images;
    private TextureBoundaryMode boundaryModeS;
    private TextureBoundaryMode boundaryModeT;

    /* images[level]; level 0 is the base image. */
    Texture(TextureImage... images) {
        this.images = images.clone();
    }

    /* The image of the given mipmap level, or null if there is none. */
    public final TextureImage getImage(int level) {
        return level >= 0 && level < this.images.length ? this.images[level] : null;
    }

    public final void setBoundaryModeS(TextureBoundaryMode mode) {
        this.boundaryModeS = mode;
    }

    public final void setBoundaryModeT(TextureBoundaryMode mode) {
        this.boundaryModeT = mode;
    }
}
