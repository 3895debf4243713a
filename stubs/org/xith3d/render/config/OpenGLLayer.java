// Stand-in for the Xith3D enum org.xith3d.render.config.OpenGLLayer, written for this project
// (the real library is not served by any registry). Configuration value only: nothing uses OpenGL.
package org.xith3d.render.config;

public enum OpenGLLayer {
    JOGL_AWT, LWJGL, LWJGL_AWT;

    /** The layer used when none is chosen: the AWT one, like the stand-in canvas. */
    public static OpenGLLayer getDefault() {
        return JOGL_AWT;
    }
}
