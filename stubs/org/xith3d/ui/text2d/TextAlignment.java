// Stand-in for the Xith3D enum org.xith3d.ui.text2d.TextAlignment, written for this project
// (the real library is not served by any registry). Configuration value only.
package org.xith3d.ui.text2d;

public enum TextAlignment {
    BOTTOM_LEFT
}
