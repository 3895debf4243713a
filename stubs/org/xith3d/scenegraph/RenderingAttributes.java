/* Stand-in for Xith3D's RenderingAttributes: depth-buffer and alpha-test settings; it only holds them (the real library is not served by any registry). */
package org.xith3d.scenegraph;

import org.jagatoo.opengl.enums.TestFunction;

public class RenderingAttributes extends NodeComponent {
    private boolean depthBufferEnabled = true;
    private boolean depthBufferWriteEnabled = true;
    private float alphaTestValue;
    private TestFunction alphaTestFunction;

    /* Defaults, used by Appearance.getRenderingAttributes(true). */
    RenderingAttributes() {
    }

    public RenderingAttributes(boolean depthBufferEnabled, boolean depthBufferWriteEnabled, float alphaTestValue, TestFunction alphaTestFunction) {
        this.depthBufferEnabled = depthBufferEnabled;
        this.depthBufferWriteEnabled = depthBufferWriteEnabled;
        this.alphaTestValue = alphaTestValue;
        this.alphaTestFunction = alphaTestFunction;
    }

    public final void setDepthBufferWriteEnabled(boolean enabled) {
        this.depthBufferWriteEnabled = enabled;
    }
}
