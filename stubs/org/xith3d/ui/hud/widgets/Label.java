// Stand-in for the Xith3D class org.xith3d.ui.hud.widgets.Label, written for this project
// (the real library is not served by any registry). The text and its look are only stored.
package org.xith3d.ui.hud.widgets;

import org.openmali.vecmath2.Colorf;
import org.xith3d.ui.hud.base.Widget;
import org.xith3d.ui.hud.utils.HUDFont;
import org.xith3d.ui.text2d.TextAlignment;

/** A widget showing a line of text. */
public class Label extends Widget {

    private final boolean heavyWeight;
    private volatile String text = "";
    private volatile TextAlignment alignment;
    private volatile HUDFont font;
    private volatile Colorf fontColor;

    public Label(boolean isHeavyWeight, float width, float height) {
        super(width, height);
        this.heavyWeight = isHeavyWeight;
    }

    public void setAlignment(TextAlignment alignment) {
        this.alignment = alignment;
    }

    public void setFont(HUDFont font) {
        this.font = font;
    }

    public void setFontColor(Colorf fontColor) {
        this.fontColor = fontColor;
    }

    public void setText(String text) {
        this.text = text;
    }
}
