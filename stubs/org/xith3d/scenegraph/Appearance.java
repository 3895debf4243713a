/* Stand-in for Xith3D's Appearance: the render state of a shape (material, texture, attributes); it only holds what is set (the real library is not served by any registry). */
package org.xith3d.scenegraph;

import java.util.HashMap;
import java.util.Map;

import org.openmali.vecmath2.Colorf;

public class Appearance extends NodeComponent {
    private Colorf color;
    private Material material;
    private Texture texture;
    private PolygonAttributes polygonAttributes;
    private RenderingAttributes renderingAttributes;
    private TextureAttributes textureAttributes;
    private TransparencyAttributes transparencyAttributes;
    private final Map<Integer, TextureUnit> textureUnits = new HashMap<>();

    public Appearance() {
    }

    public final void setColor(Colorf color) {
        this.color = color;
    }

    public final Material getMaterial() {
        return this.material;
    }

    /* With create = true a missing material is made and set, so the result is never null. */
    public final Material getMaterial(boolean create) {
        if (this.material == null && create) {
            this.material = new Material();
        }
        return this.material;
    }

    public final void setMaterial(Material material) {
        this.material = material;
    }

    public final Texture getTexture() {
        return this.texture;
    }

    public final void setTexture(Texture texture) {
        this.texture = texture;
    }

    public final void setTextureUnit(int index, TextureUnit unit) {
        this.textureUnits.put(index, unit);
    }

    public final void setPolygonAttributes(PolygonAttributes attributes) {
        this.polygonAttributes = attributes;
    }

    public final RenderingAttributes getRenderingAttributes(boolean create) {
        if (this.renderingAttributes == null && create) {
            this.renderingAttributes = new RenderingAttributes();
        }
        return this.renderingAttributes;
    }

    public final void setRenderingAttributes(RenderingAttributes attributes) {
        this.renderingAttributes = attributes;
    }

    public final void setTextureAttributes(TextureAttributes attributes) {
        this.textureAttributes = attributes;
    }

    public final TransparencyAttributes getTransparencyAttributes(boolean create) {
        if (this.transparencyAttributes == null && create) {
            this.transparencyAttributes = new TransparencyAttributes();
        }
        return this.transparencyAttributes;
    }

    public final void setTransparencyAttributes(TransparencyAttributes attributes) {
        this.transparencyAttributes = attributes;
    }
}
