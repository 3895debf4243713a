/* Stand-in for Xith3D's Node: a scene-graph node that knows its parent group (the real library is not served by any registry). */
package org.xith3d.scenegraph;

public abstract class Node extends SceneGraphObject {
    private GroupNode parent;

    public final GroupNode getParent() {
        return this.parent;
    }

    final void setParent(GroupNode parent) {
        this.parent = parent;
    }

    /* Local-to-world transform: the transforms of all TransformGroups above this node (and this node, if it is one), composed root first. */
    public final Transform3D getWorldTransform() {
        Transform3D world = new Transform3D();
        for (Node n = this; n != null; n = n.parent) {
            if (n instanceof TransformGroup) {
                Transform3D t = new Transform3D();
                t.set(((TransformGroup) n).getTransform());
                t.mul(world);
                world = t;
            }
        }
        return world;
    }

    /* Bounds are only used for culling by a renderer, which this stand-in does not have; nothing to recompute. */
    public void updateBounds(boolean onlyDirty) {
    }
}
