/* Stand-in for Xith3D's GroupNode: a node holding an ordered list of children (the real library is not served by any registry). */
package org.xith3d.scenegraph;

import java.util.ArrayList;
import java.util.List;

import org.xith3d.render.Clipper;

public abstract class GroupNode extends Node {
    private final List<Node> children = new ArrayList<>();
    private Clipper clipper;

    public void addChild(Node child) {
        if (child == null) {
            throw new NullPointerException("child must not be null");
        }
        if (child.getParent() != null) {
            throw new IllegalStateException("node already has a parent");
        }
        this.children.add(child);
        child.setParent(this);
    }

    /* Returns the index the child had, or -1 if it was not a child of this group. */
    public int removeChild(Node child) {
        int index = this.children.indexOf(child);
        if (index >= 0) {
            this.children.remove(index);
            child.setParent(null);
        }
        return index;
    }

    public final Node getChild(int index) {
        return this.children.get(index);
    }

    public final int numChildren() {
        return this.children.size();
    }

    public final void setClipper(Clipper clipper) {
        this.clipper = clipper;
    }
}
