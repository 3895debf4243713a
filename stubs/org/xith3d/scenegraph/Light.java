/* Stand-in for Xith3D's Light: a leaf carrying a light colour (the real library is not served by any registry). */
package org.xith3d.scenegraph;

import org.openmali.vecmath2.Colorf;

public abstract class Light extends Leaf {
    private Colorf color = Colorf.WHITE;

    public final void setColor(Colorf color) {
        this.color = color;
    }
}
