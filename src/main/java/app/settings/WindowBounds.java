package app.settings;

/**
 * The size and position of a window, stored as "width,height,x,y".
 */
public final class WindowBounds {
    private final int width;
    private final int height;
    private final int x;
    private final int y;

    /**
     * @param values width, height, x and y
     */
    public WindowBounds(int[] values) {
        // The array needs at least four values in the order width, height, x, y; any further
        // values are ignored.
        this(values[0], values[1], values[2], values[3]);
    }

    public WindowBounds(int width, int height, int x, int y) {
        this.width = width;
        this.height = height;
        this.x = x;
        this.y = y;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    public final int getX() {
        return this.x;
    }

    public final int getY() {
        return this.y;
    }

    /**
     * Returns the bounds as stored in the settings: "width,height,x,y".
     */
    public final String toSettingString() {
        // Same order as the int[] constructor, e.g. 800,600,10,20.
        return this.width + "," + this.height + "," + this.x + "," + this.y;
    }
}
