// Stand-in for the JAGaToo class org.jagatoo.input.events.KeyReleasedEvent, written for this project
// (the real library is not served by any registry).
package org.jagatoo.input.events;

import org.jagatoo.input.devices.Keyboard;
import org.jagatoo.input.devices.components.Key;

/** A key was released on a keyboard. */
public class KeyReleasedEvent {

    private final Keyboard keyboard;
    private final Key key;

    public KeyReleasedEvent(Keyboard keyboard, Key key) {
        this.keyboard = keyboard;
        this.key = key;
    }
}
