/* Stand-in for Xith3D's DirectionalLight: a coloured light from one direction (the real library is not served by any registry). */
package org.xith3d.scenegraph;

import org.openmali.vecmath2.Colorf;
import org.openmali.vecmath2.Tuple3f;
import org.openmali.vecmath2.Vector3f;

public class DirectionalLight extends Light {
    private final Vector3f direction = new Vector3f();

    public DirectionalLight(Colorf color, Tuple3f direction) {
        setColor(color);
        this.direction.set(direction);
    }
}
