package app.joystick;

import static org.junit.Assert.assertEquals;

import java.awt.event.KeyEvent;

import org.jagatoo.input.devices.components.KeyID;
import org.junit.Test;

public class EnterKeyTest {

    @Test
    public void mainEnterKeyIsStoredAsTheKeyTheGameReports() {
        // The instance is created before the static lookups are used, as in every key test.
        KeyCodes.getInstance();
        // AWT's VK_ENTER must come out as the engine's ENTER key code and name.
        assertEquals(KeyID.ENTER.getKey().getKeyCode(), KeyCodes.toKeyCode(KeyEvent.VK_ENTER));
        assertEquals(KeyID.ENTER.getKey().getName(), KeyCodes.keyName(KeyCodes.toKeyCode(KeyEvent.VK_ENTER)));
    }
}
