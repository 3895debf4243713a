/* Stand-in for OpenMaLi's Plane (the real library is not served by any registry): the plane a*x + b*y + c*z + d = 0. */
package org.openmali.spatial.bodies;

public class Plane {
    private float a;
    private float b;
    private float c;
    private float d;

    public Plane() {
    }

    public final void set(float a, float b, float c, float d) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
    }

}
