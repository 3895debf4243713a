package app.joystick;

/**
 * Scales an analog joystick axis value around a center offset, using
 * separate factors for values above and below that offset.
 */
public final class AxisScaler {

    /**
     * Scales a raw axis value.
     *
     * <ul>
     *     <li>{@code offset} is subtracted from the value first.</li>
     *     <li>If the result is positive, it is multiplied by {@code posScale}.</li>
     *     <li>Otherwise it is multiplied by {@code negScale}.</li>
     * </ul>
     *
     * @param value   the raw analog value
     * @param posScale positive-side scale multiplier
     * @param negScale negative-side scale multiplier
     * @param offset center offset subtracted from the value
     * @return the scaled value
     */
    public static float scaleAxis(float value, float posScale, float negScale, float offset) {
        // Example: value 0.7, offset 0.2, posScale 2 gives 1.0. Value 0.0 with negScale 1.5 gives
        // -0.3.
        value = value - offset;

        // A value exactly at the offset takes negScale, which still yields 0.
        if(value > 0)
            value = value * posScale;
        else
            value = value * negScale;

        return value;
    }
}
