/* Stand-in for Xith3D's PolygonAttributes: polygon draw and face-cull modes; it only holds them (the real library is not served by any registry). */
package org.xith3d.scenegraph;

import org.jagatoo.opengl.enums.DrawMode;
import org.jagatoo.opengl.enums.FaceCullMode;

public class PolygonAttributes extends NodeComponent {
    public static final DrawMode POLYGON_FILL = DrawMode.FILL;
    public static final FaceCullMode CULL_BACK = FaceCullMode.BACK;

    private final DrawMode drawMode;
    private final FaceCullMode faceCullMode;

    public PolygonAttributes(DrawMode drawMode, FaceCullMode faceCullMode) {
        this.drawMode = drawMode;
        this.faceCullMode = faceCullMode;
    }
}
