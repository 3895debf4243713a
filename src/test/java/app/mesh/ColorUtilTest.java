package app.mesh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ColorUtilTest {

    @Test
    public void lightsGlowInTheColourTheirShapeNameStartsWith() {
        float[] emissive = new float[3];
        // ModelFactory cuts "_night_transparent" down to "green_nigh"
        assertTrue(ColorUtil.parseColor("green_nigh", emissive));
        // Only the leading colour word counts, so the cut "green_nigh" still glows pure green.
        assertArrayEquals(new float[] {0f, 1f, 0f}, emissive, 0f);

        // A name without a colour returns false and sets the array back to zero, even after the
        // green call.
        assertFalse(ColorUtil.parseColor("Body", emissive));
        assertArrayEquals(new float[] {0f, 0f, 0f}, emissive, 0f);
    }
}
