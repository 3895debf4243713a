package app.joystick;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AxisScalerTest {

    @Test
    public void scalesEachSideOfTheOffsetWithItsOwnFactor() {
        // Above the offset 0.3 the first factor applies, (0.7 - 0.3) * 2.5 = 1; below it the
        // second, (-0.2 - 0.3) * 4 = -2.
        assertEquals(1.0f, AxisScaler.scaleAxis(0.7f, 2.5f, 4f, 0.3f), 1e-6f);
        assertEquals(-2.0f, AxisScaler.scaleAxis(-0.2f, 2.5f, 4f, 0.3f), 1e-6f);
        assertEquals(0f, AxisScaler.scaleAxis(0.3f, 2.5f, 4f, 0.3f), 1e-6f);
    }
}
