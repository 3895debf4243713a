// Stand-in for the Xith3D class org.xith3d.base.Xith3DEnvironment, written for this project
// (the real library is not served by any registry). It holds the scene setup; nothing is rendered.
package org.xith3d.base;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.xith3d.loop.RenderLoop;
import org.xith3d.render.Canvas3D;
import org.xith3d.render.RenderPass;
import org.xith3d.render.Renderer;
import org.xith3d.scenegraph.BranchGroup;
import org.xith3d.scenegraph.View;
import org.xith3d.ui.hud.HUD;

/** The canvas, view, renderer, render passes and HUDs of a render loop. */
public class Xith3DEnvironment {

    private final RenderLoop renderLoop;
    private final View view = new View();
    private final Renderer renderer = new Renderer() {
    };
    private final List<RenderPass> renderPasses = new CopyOnWriteArrayList<>();
    private final List<HUD> huds = new CopyOnWriteArrayList<>();
    private volatile Canvas3D canvas;

    public Xith3DEnvironment(RenderLoop renderLoop) {
        this.renderLoop = renderLoop;
    }

    /** Makes the canvas show this environment's view. */
    public Canvas3D addCanvas(Canvas3D canvas) {
        this.view.addCanvas3D(canvas);
        this.canvas = canvas;
        return canvas;
    }

    /** The canvas added last, or null. */
    public Canvas3D getCanvas() {
        return this.canvas;
    }

    public View getView() {
        return this.view;
    }

    public Renderer getRenderer() {
        return this.renderer;
    }

    /** Adds the branch as a perspective render pass. */
    public RenderPass addPerspectiveBranch(BranchGroup branchGroup) {
        final RenderPass pass = new RenderPass(branchGroup);
        this.renderPasses.add(pass);
        return pass;
    }

    /** Adds the HUD in a render pass of its own. */
    public RenderPass addHUD(HUD hud) {
        this.huds.add(hud);
        final RenderPass pass = new RenderPass(new BranchGroup());
        this.renderPasses.add(pass);
        return pass;
    }
}
