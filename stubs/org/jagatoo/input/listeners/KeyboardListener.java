// Stand-in for the JAGaToo interface org.jagatoo.input.listeners.KeyboardListener, written for this project
// (the real library is not served by any registry). Receives the key events InputSystem.update() dispatches.
package org.jagatoo.input.listeners;

import org.jagatoo.input.devices.components.Key;
import org.jagatoo.input.events.KeyPressedEvent;
import org.jagatoo.input.events.KeyReleasedEvent;

public interface KeyboardListener {

    void onKeyPressed(KeyPressedEvent e, Key key);

    void onKeyReleased(KeyReleasedEvent e, Key key);
}
