// Stand-in for the JAGaToo class org.jagatoo.input.devices.components.Key, written for this project
// (the real library is not served by any registry).
package org.jagatoo.input.devices.components;

/**
 * A keyboard key. Every {@link KeyID} owns one Key; its key code is stable and distinct
 * (the id's position in KeyID plus one), so codes can be stored in settings.
 */
public class Key {

    private final KeyID keyID;
    private final int keyCode;
    private final String name;

    Key(KeyID keyID, int keyCode, String name) {
        this.keyID = keyID;
        this.keyCode = keyCode;
        this.name = name;
    }

    public int getKeyCode() {
        return this.keyCode;
    }

    public KeyID getKeyID() {
        return this.keyID;
    }

    public String getName() {
        return this.name;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
