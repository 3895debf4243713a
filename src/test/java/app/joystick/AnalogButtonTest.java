package app.joystick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.input.binding.ChannelRegistry;

import org.junit.Test;

public class AnalogButtonTest {

    @Test
    public void parsesAndWritesTheControllerFileFormat() {
        AnalogButton button = new AnalogButton();
        // The line has six comma fields; field three is "1" for inverted and the last names a
        // channel.
        assertTrue(button.parse("Axis_3+,3,1,0.25,2.0,idleUp1"));
        assertEquals("Axis_3+", button.getButtonName());
        assertTrue(button.isInverted());
        assertEquals(ChannelRegistry.getInstance().indexOf("idleUp1"), button.getActionIndex());
        assertEquals("Axis_3+,3,1,0.25,2.0,idleUp1", button.serialize());

        // The channel "none" maps to index -1 and serialises back as "none".
        assertTrue(button.parse("Axis_0-,0,0,0.0,-1.5,none"));
        assertEquals(-1, button.getActionIndex());
        assertFalse(button.isInverted());
        assertEquals("Axis_0-,0,0,0.0,-1.5,none", button.serialize());

        // Three fields are too few, so parse returns false.
        assertFalse(new AnalogButton().parse("Axis_0-,0,0"));
    }
}
