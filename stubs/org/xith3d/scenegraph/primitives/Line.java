/* Stand-in for Xith3D's Line primitive: a shape holding a two-vertex line segment with a width and a colour (the real library is not served by any registry). */
package org.xith3d.scenegraph.primitives;

import org.openmali.vecmath2.Colorf;
import org.openmali.vecmath2.Tuple3f;
import org.xith3d.scenegraph.Geometry;
import org.xith3d.scenegraph.Shape3D;

public class Line extends Shape3D {
    /* Two vertices forming one line segment. */
    private static final class Segment extends Geometry {
        Segment() {
            super(2);
        }
    }

    private final float width;

    public Line(Tuple3f start, Tuple3f end, float width, Colorf color) {
        Segment segment = new Segment();
        segment.setCoordinate(0, start);
        segment.setCoordinate(1, end);
        float[] rgb = {color.getRed(), color.getGreen(), color.getBlue()};
        segment.setColor(0, rgb);
        segment.setColor(1, rgb);
        setGeometry(segment);
        getAppearance(true).setColor(color);
        this.width = width;
    }
}
