// Stand-in for the JAGaToo class org.jagatoo.input.events.KeyPressedEvent, written for this project
// (the real library is not served by any registry).
package org.jagatoo.input.events;

import org.jagatoo.input.devices.Keyboard;
import org.jagatoo.input.devices.components.Key;

/** A key was pressed on a keyboard. */
public class KeyPressedEvent {

    private final Keyboard keyboard;
    private final Key key;

    public KeyPressedEvent(Keyboard keyboard, Key key) {
        this.keyboard = keyboard;
        this.key = key;
    }

    public Keyboard getKeyboard() {
        return this.keyboard;
    }
}
