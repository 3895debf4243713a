// Stand-in for the Xith3D class org.xith3d.render.RenderPass, written for this project
// (the real library is not served by any registry).
package org.xith3d.render;

import org.xith3d.scenegraph.BranchGroup;

/** One branch of the scene that is rendered as a pass. */
public class RenderPass {

    private final BranchGroup branchGroup;
    private volatile boolean clipperEnabled = true;

    public RenderPass(BranchGroup branchGroup) {
        this.branchGroup = branchGroup;
    }

    public BranchGroup getBranchGroup() {
        return this.branchGroup;
    }

    public void setClipperEnabled(boolean enabled) {
        this.clipperEnabled = enabled;
    }
}
