package app.joystick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import app.paths.AppPaths;
import app.util.FileUtil;
import app.settings.XmlConfigStore;
import app.ui.config.ServoSetting;
import app.util.FileNames;

import java.util.HashMap;
import java.util.Vector;

import net.java.games.input.standin.StandInStick;

import org.junit.BeforeClass;
import org.junit.Test;

public class JoystickInputTest {

    @BeforeClass
    public static void useTheStandInStick() {
        System.setProperty("jinput.plugins", "net.java.games.input.standin.StandInEnvironment");
        System.setProperty("jinput.useDefaultPlugin", "false");
    }

    private static void putServo(XmlConfigStore store, Joystick joystick, int axis, float plus, float minus, float offset) {
        ServoSetting servo = new ServoSetting(joystick.getAnalogName(axis), axis);
        servo.setPlus(plus);
        servo.setMinus(minus);
        servo.setOffset(offset);
        store.putServo(servo);
    }

    @Test
    public void calibratedAndInvertedAxesReachTheFourControls() {
        Joystick joystick = new Joystick(null);
        assertNotNull(joystick.getStick());

        // The settings file is named after the stick in the user directory, so reload() below
        // reads these values.
        String file = AppPaths.getUserDir() + FileNames.toFileName(joystick.getStick().getName()) + ".xml";
        FileUtil.createFile(file);
        XmlConfigStore store = new XmlConfigStore(file, false);
        // Plus scales values above the offset and minus values below it; each axis value set later
        // falls on a single side.
        putServo(store, joystick, 0, 2.0f, 4.0f, 0.1f);
        putServo(store, joystick, 1, 1.0f, 1.0f, 0.0f);
        putServo(store, joystick, 2, 0.5f, 0.25f, -0.2f);
        putServo(store, joystick, 3, 1.25f, 1.0f, 0.2f);
        // collective on axis 2, roll on axis 0 (inverted), nick on axis 3, yaw on axis 1 (inverted)
        store.putStick("Pitch", joystick.getAnalogName(2), false);
        store.putStick("Roll", joystick.getAnalogName(0), true);
        store.putStick("Nick", joystick.getAnalogName(3), false);
        store.putStick("Yaw", joystick.getAnalogName(1), true);
        // Button bindings are numbered from 1.
        for (int i = 0; i < joystick.getDigitalCount(); i++) {
            store.putButtonBinding(i + 1, "none");
            store.putButtonInverted(i + 1, false);
        }
        // With no key bindings or mixes, only the four stick assignments shape the result.
        store.putKeyBindings(new HashMap());
        store.putMixes(new Vector());
        store.save();
        joystick.reload();

        StandInStick stick = StandInStick.getInstance();
        stick.setAxis(0, 0.35f);   // (0.35 - 0.1) * 2 = 0.5, inverted: -0.5
        stick.setAxis(1, -0.5f);   // -0.5 * 1, inverted: 0.5
        stick.setAxis(2, 1.8f);    // (1.8 + 0.2) * 0.5 = 1
        stick.setAxis(3, -0.6f);   // (-0.6 - 0.2) * 1 = -0.8
        joystick.poll();

        assertEquals(1.0f, joystick.getPitch(), 1e-5f);   // collective
        assertEquals(-0.5f, joystick.getRoll(), 1e-5f);     // roll
        assertEquals(-0.8f, joystick.getNick(), 1e-5f);    // nick
        assertEquals(0.5f, joystick.getYaw(), 1e-5f);   // yaw
    }
}
