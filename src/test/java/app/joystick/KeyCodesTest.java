package app.joystick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;

import org.jagatoo.input.devices.components.Keys;
import org.junit.Test;

public class KeyCodesTest {

    @Test
    public void translatesAwtKeyCodesToEngineKeysAndNames() {
        KeyCodes.getInstance();
        assertTrue(KeyCodes.isMapped(KeyEvent.VK_F11));
        assertEquals(Keys.F11.getKeyCode(), KeyCodes.toKeyCode(KeyEvent.VK_F11));
        assertEquals(Keys.Q.getName(), KeyCodes.keyName(KeyCodes.toKeyCode(KeyEvent.VK_Q)));
        // The context-menu key has no engine counterpart.
        assertFalse(KeyCodes.isMapped(KeyEvent.VK_CONTEXT_MENU));
        // An unknown engine code has no name and yields null.
        assertNull(KeyCodes.keyName(-5));
    }
}
