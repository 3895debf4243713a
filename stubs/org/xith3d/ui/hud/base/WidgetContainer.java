// Stand-in for the Xith3D class org.xith3d.ui.hud.base.WidgetContainer, written for this project
// (the real library is not served by any registry).
package org.xith3d.ui.hud.base;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.xith3d.ui.hud.HUD;

/** A widget that holds other widgets at positions. */
public abstract class WidgetContainer extends Widget {

    private final List<Widget> widgets = new CopyOnWriteArrayList<>();

    protected WidgetContainer(HUD hud, float width, float height) {
        super(hud, width, height);
    }

    /** Puts the widget into this container at (x, y), taking it out of a previous container. */
    public Widget addWidget(Widget widget, float x, float y) {
        final WidgetContainer previous = widget.getContainer();
        if (previous != null && previous != this) {
            previous.removeWidget(widget);
        }
        if (!this.widgets.contains(widget)) {
            this.widgets.add(widget);
        }
        widget.attach(this, x, y);
        return widget;
    }

    public void removeWidget(Widget widget) {
        if (this.widgets.remove(widget)) {
            widget.detach();
        }
    }
}
