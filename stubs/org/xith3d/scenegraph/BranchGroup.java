/* Stand-in for Xith3D's BranchGroup: the root group of a scene branch (the real library is not served by any registry). */
package org.xith3d.scenegraph;

public class BranchGroup extends Group {
    public BranchGroup() {
    }
}
