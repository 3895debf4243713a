// Stand-in for the JAGaToo enum org.jagatoo.input.devices.components.KeyID, written for this project
// (the real library is not served by any registry).
package org.jagatoo.input.devices.components;

/**
 * Identifies a keyboard key. The constant order is the one the project's compiled switch table
 * (HeliRenderLoop.getKeyIdMap) records for the real library; each id owns exactly one {@link Key}.
 */
public enum KeyID {
    ESCAPE, F1, F2, F3, F4, F5, F6, F7, F8, F9, F10, F11, F12, PRINTSCREEN, PAUSE, SCROLL_LOCK,
    CIRCUMFLEX, _0, _1, _2, _3, _4, _5, _6, _7, _8, _9, A, B, C, D, E, F, G, H, I, J, K, L, M, N,
    O, P, Q, R, S, T, U, V, W, X, Y, Z, TAB, SPACE, BACK_SPACE, ENTER, LEFT_SHIFT, RIGHT_SHIFT,
    LEFT_CONTROL, RIGHT_CONTROL, ALT, ALT_GRAPH, LEFT_META, RIGHT_META, CAPS_LOCK, DELETE, INSERT,
    END, HOME, PAGE_UP, PAGE_DOWN, RIGHT, LEFT, UP, DOWN, NUM_LOCK, NUMPAD_DIVIDE, NUMPAD_MULTIPLY,
    NUMPAD_SUBTRACT, NUMPAD_ADD, NUMPAD_ENTER, NUMPAD_DECIMAL, NUMPAD0, NUMPAD1, NUMPAD2, NUMPAD3,
    NUMPAD4, NUMPAD5, NUMPAD6, NUMPAD7, NUMPAD8, NUMPAD9, LOCAL_KEY1, LOCAL_KEY2, LOCAL_KEY3,
    LOCAL_KEY4, LOCAL_KEY5, LOCAL_KEY6, LOCAL_KEY7, LOCAL_KEY8, LOCAL_KEY9, LOCAL_KEY10, LOCAL_KEY11;

    private final Key key;

    KeyID() {
        this.key = new Key(this, ordinal() + 1, displayName(name()));
    }

    public Key getKey() {
        return this.key;
    }

    private static String displayName(String constant) {
        final String plain = constant.startsWith("_") ? constant.substring(1) : constant;
        final StringBuilder sb = new StringBuilder();
        for (String word : plain.split("_")) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(word.charAt(0)).append(word.substring(1).toLowerCase());
        }
        return sb.toString();
    }
}
