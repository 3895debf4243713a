package app.ui.config;

/**
 * The calibration of one analog axis of the controller: its name and index,
 * whether it is inverted, the scale of its positive and negative side and
 * its center offset.
 */
public final class ServoSetting {
    /**
     * Name and index are fixed. The scale, offset and inversion change with calibration.
     */
    private final String name;
    private final int index;
    private boolean inverted;
    private float plus;
    private float minus;
    private float offset;

    public ServoSetting(String name, int index) {
        this.name = name;
        this.index = index;
        this.inverted = false;
        // Until calibrated, each side scales by 0.01 and the center is 0. AutoConfigDialog
        // replaces these with 1 divided by the distance from center to end.
        this.plus = 0.01f;
        this.minus = 0.01f;
        this.offset = 0.0f;
    }

    public final String getName() {
        return this.name;
    }

    public final int getIndex() {
        return this.index;
    }

    public final boolean isInverted() {
        return this.inverted;
    }

    public final void setInverted(boolean inverted) {
        this.inverted = inverted;
    }

    public final float getPlus() {
        return this.plus;
    }

    public final void setPlus(float plus) {
        this.plus = plus;
    }

    public final float getMinus() {
        return this.minus;
    }

    public final void setMinus(float minus) {
        this.minus = minus;
    }

    public final float getOffset() {
        return this.offset;
    }

    public final void setOffset(float offset) {
        this.offset = offset;
    }
}
