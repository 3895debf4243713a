// Stand-in for the Xith3D class org.xith3d.ui.hud.utils.HUDFont, written for this project
// (the real library is not served by any registry). Name, style and size are only stored.
package org.xith3d.ui.hud.utils;

public class HUDFont {

    public enum FontStyle {
        PLAIN
    }

    public static final FontStyle PLAIN = FontStyle.PLAIN;

    private final String name;
    private final FontStyle style;
    private final int size;

    private HUDFont(String name, FontStyle style, int size) {
        this.name = name;
        this.style = style;
        this.size = size;
    }

    public static HUDFont getFont(String name, FontStyle style, int size) {
        return new HUDFont(name, style, size);
    }
}
