/* Stand-in for OpenMaLi's Triangle (the real library is not served by any registry): three vertex coordinates. */
package org.openmali.spatial.polygons;

import org.openmali.vecmath2.Tuple3f;

public class Triangle {
    private final Tuple3f a = new Tuple3f();
    private final Tuple3f b = new Tuple3f();
    private final Tuple3f c = new Tuple3f();

    public Triangle() {
    }

    public final void setVertexCoords(Tuple3f a, Tuple3f b, Tuple3f c) {
        this.a.set(a);
        this.b.set(b);
        this.c.set(c);
    }

    public final void getVertexCoordA(Tuple3f out) {
        out.set(this.a);
    }

    public final void getVertexCoordB(Tuple3f out) {
        out.set(this.b);
    }

    public final void getVertexCoordC(Tuple3f out) {
        out.set(this.c);
    }
}
