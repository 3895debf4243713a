// Stand-in for the Xith3D class org.xith3d.render.config.CanvasConstructionInfo, written for this project
// (the real library is not served by any registry). The settings are only stored.
package org.xith3d.render.config;

public class CanvasConstructionInfo {

    private DisplayMode displayMode;
    private FSAA fsaaMode = FSAA.OFF;
    private OpenGLLayer openGLLayer = OpenGLLayer.getDefault();
    private boolean vsyncEnabled;

    public CanvasConstructionInfo() {
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
    }

    public DisplayMode getDisplayMode() {
        return this.displayMode;
    }

    public void setFSAAMode(FSAA fsaaMode) {
        this.fsaaMode = fsaaMode;
    }

    public void setOpenGLLayer(OpenGLLayer openGLLayer) {
        this.openGLLayer = openGLLayer;
    }

    public void setVSyncEnabled(boolean vsyncEnabled) {
        this.vsyncEnabled = vsyncEnabled;
    }
}
