// Stand-in for the Xith3D class org.xith3d.render.RenderOptions, written for this project
// (the real library is not served by any registry). Rendering switches are only stored.
package org.xith3d.render;

public class RenderOptions {

    private volatile boolean vbosEnabled;
    private volatile boolean displayListsEnabled;
    private volatile boolean wireframeModeEnabled;

    RenderOptions() {
    }

    public void setVBOsEnabled(boolean enabled) {
        this.vbosEnabled = enabled;
    }

    public void setDisplayListsEnabled(boolean enabled) {
        this.displayListsEnabled = enabled;
    }

    public void setWireframeModeEnabled(boolean enabled) {
        this.wireframeModeEnabled = enabled;
    }
}
