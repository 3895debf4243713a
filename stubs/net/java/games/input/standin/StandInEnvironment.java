// Stand-in device: a JInput controller plugin that offers one stand-in joystick
// (StandInStick) on machines without a real stick or without JInput's native part.
// It is enabled by the system property
//   -Djinput.plugins=net.java.games.input.standin.StandInEnvironment
// (add -Djinput.useDefaultPlugin=false to skip the native plugin).
package net.java.games.input.standin;

import net.java.games.input.Controller;
import net.java.games.input.ControllerEnvironment;

/**
 * Controller environment that JInput's default environment loads by the
 * class name given in "jinput.plugins"; it reports the stand-in stick.
 */
public final class StandInEnvironment extends ControllerEnvironment {

    public StandInEnvironment() {
        super();
    }

    @Override
    public Controller[] getControllers() {
        return new Controller[] { StandInStick.getInstance() };
    }

    @Override
    public boolean isSupported() {
        return true;
    }
}
