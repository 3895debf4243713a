/* Stand-in for Xith3D's Group: a plain grouping node (the real library is not served by any registry). */
package org.xith3d.scenegraph;

public class Group extends GroupNode {
    public Group() {
    }
}
