/* Stand-in for Xith3D's Material: lighting colours of a shape; it only holds what is set (the real library is not served by any registry). */
package org.xith3d.scenegraph;

import org.openmali.vecmath2.Colorf;

public class Material extends NodeComponent {
    private Colorf ambientColor = new Colorf(0.2f, 0.2f, 0.2f);
    private Colorf emissiveColor = new Colorf(0f, 0f, 0f);
    private Colorf diffuseColor = new Colorf(1f, 1f, 1f);
    private Colorf specularColor = new Colorf(1f, 1f, 1f);
    private float shininess = 64f;
    private boolean lightingEnabled = true;

    public Material() {
    }

    public Material(Colorf ambientColor, Colorf emissiveColor, Colorf diffuseColor, Colorf specularColor, float shininess) {
        this.ambientColor = ambientColor;
        this.emissiveColor = emissiveColor;
        this.diffuseColor = diffuseColor;
        this.specularColor = specularColor;
        this.shininess = shininess;
    }

    public final void setAmbientColor(Colorf color) {
        this.ambientColor = color;
    }

    public final void setAmbientColor(float r, float g, float b) {
        this.ambientColor = new Colorf(r, g, b);
    }

    public final void setDiffuseColor(Colorf color) {
        this.diffuseColor = color;
    }

    public final void setDiffuseColor(float r, float g, float b) {
        this.diffuseColor = new Colorf(r, g, b);
    }

    public final void setEmissiveColor(Colorf color) {
        this.emissiveColor = color;
    }

    public final void setEmissiveColor(float r, float g, float b) {
        this.emissiveColor = new Colorf(r, g, b);
    }

    public final void setSpecularColor(Colorf color) {
        this.specularColor = color;
    }

    public final void setSpecularColor(float r, float g, float b) {
        this.specularColor = new Colorf(r, g, b);
    }

    public final void setLightingEnabled(boolean enabled) {
        this.lightingEnabled = enabled;
    }

    public final void setShininess(float shininess) {
        this.shininess = shininess;
    }
}
