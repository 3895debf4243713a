package app.input;

import static org.junit.Assert.assertNotNull;

import app.control.CursorTarget;
import app.joystick.Joystick;
import app.paths.AppPaths;
import app.plasma.world.HeliRenderLoop;
import app.plasma.world.PauseManager;
import app.settings.XmlConfigStore;
import app.ui.config.ConfigTestEngine;
import app.ui.config.ServoSetting;
import app.util.FileNames;

import net.java.games.input.standin.StandInStick;

import org.junit.Test;

/**
 * The calibrated stick axes reach the flight model of the selected
 * helicopter: collective and roll as its rotor and sound state reports them.
 */
public class InputHandlerTest {

    /**
     * Polls the input system every 20 ms for up to 20 s. Collective must match exactly; roll is
     * compared by sign only.
     */
    private static void await(String what, CursorTarget model, int collective, int rollSign) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000L;
        while (model.getCollective(false) != collective || Integer.signum(model.getRoll()) != rollSign) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(what + ": collective " + model.getCollective(false) + ", roll " + model.getRoll());
            }
            app.plasma.world.InputSystem.getInstance().poll();
            Thread.sleep(20L);
        }
    }

    @Test
    public void stickAxesReachTheSelectedHelicoptersFlightModel() throws Exception {
        HeliRenderLoop engine = ConfigTestEngine.engine();
        Joystick joystick = engine.getJoystick();
        assertNotNull(joystick.getStick());
        app.input.binding.KeyBindingJobsTest.flyTrainer(engine);
        String file = AppPaths.getUserDir() + FileNames.toFileName(joystick.getStick().getName()) + ".xml";
        XmlConfigStore store = new XmlConfigStore(file, true);
        // Gain 1 in both directions and no offset, so axis 2 at 0.8 gives collective 80 and at
        // -0.6 gives -60.
        for (int i = 0; i < 4; i++) {
            ServoSetting servo = new ServoSetting(joystick.getAnalogName(i), i);
            servo.setPlus(1.0f);
            servo.setMinus(1.0f);
            servo.setOffset(0.0f);
            store.putServo(servo);
        }
        store.putStick("Pitch", joystick.getAnalogName(2), false);
        // Only roll is inverted, so axis 0 at -0.5 must give a positive roll and +0.5 a negative
        // one.
        store.putStick("Roll", joystick.getAnalogName(0), true);
        store.putStick("Nick", joystick.getAnalogName(3), false);
        store.putStick("Yaw", joystick.getAnalogName(1), false);
        // The file is saved before reloadJoystick so that the engine reads these settings.
        store.save();
        engine.reloadJoystick();
        // Resumed in case a pause is still in effect.
        PauseManager.getInstance().resume();

        CursorTarget model = (CursorTarget) engine.getSelectedHelicopter().getCollider();
        StandInStick stick = StandInStick.getInstance();
        // Yaw and nick are centred so that only collective and roll move.
        stick.setAxis(1, 0.0f);
        stick.setAxis(3, 0.0f);
        stick.setAxis(2, 0.8f);
        stick.setAxis(0, -0.5f);
        await("collective up, roll right", model, 80, 1);
        stick.setAxis(2, -0.6f);
        stick.setAxis(0, 0.5f);
        await("collective down, roll left", model, -60, -1);
        stick.setAxis(2, 0.0f);
        stick.setAxis(0, 0.0f);
    }
}
