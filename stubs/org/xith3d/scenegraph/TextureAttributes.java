/* Stand-in for Xith3D's TextureAttributes: how a texture is combined with the shape colour; it only holds the settings (the real library is not served by any registry). */
package org.xith3d.scenegraph;

import org.jagatoo.opengl.enums.PerspectiveCorrectionMode;
import org.jagatoo.opengl.enums.TextureCombineMode;
import org.jagatoo.opengl.enums.TextureMode;
import org.openmali.vecmath2.Colorf;

public class TextureAttributes extends NodeComponent {
    public static final TextureMode MODULATE = TextureMode.MODULATE;
    public static final PerspectiveCorrectionMode NICEST = PerspectiveCorrectionMode.NICEST;

    private TextureMode textureMode = TextureMode.MODULATE;
    private Transform3D textureTransform;
    private Colorf blendColor;
    private PerspectiveCorrectionMode perspectiveCorrectionMode = PerspectiveCorrectionMode.FASTEST;
    private TextureCombineMode combineAlphaMode;

    public TextureAttributes() {
    }

    public TextureAttributes(TextureMode textureMode, Transform3D textureTransform, Colorf blendColor, PerspectiveCorrectionMode perspectiveCorrectionMode) {
        this.textureMode = textureMode;
        this.textureTransform = textureTransform;
        this.blendColor = blendColor;
        this.perspectiveCorrectionMode = perspectiveCorrectionMode;
    }

    public final void setTextureMode(TextureMode textureMode) {
        this.textureMode = textureMode;
    }

    public final void setPerspectiveCorrectionMode(PerspectiveCorrectionMode mode) {
        this.perspectiveCorrectionMode = mode;
    }

    public final void setCombineAlphaMode(TextureCombineMode mode) {
        this.combineAlphaMode = mode;
    }
}
