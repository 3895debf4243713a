/* Stand-in for Xith3D's AmbientLight: a light of one colour from all sides (the real library is not served by any registry). */
package org.xith3d.scenegraph;

import org.openmali.vecmath2.Colorf;

public class AmbientLight extends Light {
    public AmbientLight(Colorf color) {
        setColor(color);
    }
}
