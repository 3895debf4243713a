// Stand-in for the Xith3D class org.xith3d.render.CanvasPeer, written for this project
// (the real library is not served by any registry).
package org.xith3d.render;

import java.awt.Component;

import org.jagatoo.input.InputSourceWindow;

/** The window side of a Canvas3D: the AWT component its input events come from. */
public class CanvasPeer implements InputSourceWindow {

    private final Component component;

    CanvasPeer(Component component) {
        this.component = component;
    }

    @Override
    public Component getComponent() {
        return this.component;
    }
}
