// Stand-in for the Xith3D enum org.xith3d.render.config.FSAA, written for this project
// (the real library is not served by any registry). Configuration value only.
package org.xith3d.render.config;

public enum FSAA {
    OFF, ON_2X, ON_4X, ON_8X, ON_16X
}
