// Stand-in for the Xith3D class org.xith3d.render.Canvas3DPanel, written for this project
// (the real library is not served by any registry). A plain AWT panel: no 3D is drawn.
package org.xith3d.render;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Panel;

import org.xith3d.render.config.CanvasConstructionInfo;

/** The AWT component a Canvas3D lives in; it paints a plain background. */
public class Canvas3DPanel extends Panel {

    private static final long serialVersionUID = 1L;

    private final transient CanvasConstructionInfo constructionInfo;
    private final transient Canvas3D canvas;

    public Canvas3DPanel(CanvasConstructionInfo constructionInfo) {
        this.constructionInfo = constructionInfo;
        this.canvas = new Canvas3D(this);
        setBackground(Color.BLACK);
        setFocusable(true);
    }

    public Canvas3D getCanvas() {
        return this.canvas;
    }

    /** Prefers the size of the display mode the canvas was built with. */
    @Override
    public Dimension getPreferredSize() {
        return new Dimension(this.constructionInfo.getDisplayMode().getWidth(), this.constructionInfo.getDisplayMode().getHeight());
    }

    @Override
    public void paint(Graphics g) {
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
    }
}
