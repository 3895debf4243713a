/* Stand-in for Xith3D's Switch: a group that selects which child is shown (the real library is not served by any registry). */
package org.xith3d.scenegraph;

public class Switch extends Group {
    private int whichChild = -1;

    public Switch() {
    }

    /* Index of the shown child; -1 shows none, -2 shows all (Xith3D's CHILD_NONE / CHILD_ALL). */
    public final void setWhichChild(int whichChild) {
        this.whichChild = whichChild;
    }
}
