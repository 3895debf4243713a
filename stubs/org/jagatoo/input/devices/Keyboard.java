// Stand-in for the JAGaToo class org.jagatoo.input.devices.Keyboard, written for this project
// (the real library is not served by any registry).
package org.jagatoo.input.devices;

import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.jagatoo.input.InputSourceWindow;
import org.jagatoo.input.devices.components.Key;
import org.jagatoo.input.devices.components.KeyID;
import org.jagatoo.input.events.KeyPressedEvent;
import org.jagatoo.input.events.KeyReleasedEvent;
import org.jagatoo.input.listeners.KeyboardListener;

/**
 * The keyboard of one AWT component. AWT key events (on the event dispatch thread) update the live
 * key state at once and are queued; {@link #dispatchEvents(List)} hands the queued events to listeners
 * on the caller's thread (the render loop). Auto-repeat presses of a held key are not reported again;
 * losing the focus releases every held key.
 */
public class Keyboard {

    private record Change(boolean pressed, Key key) {
    }

    private final Component component;
    private final boolean[] pressed = new boolean[KeyID.values().length];
    private final Queue<Change> pending = new ConcurrentLinkedQueue<>();

    public Keyboard(InputSourceWindow window) {
        this.component = window.getComponent();
        this.component.setFocusable(true);
        this.component.setFocusTraversalKeysEnabled(false); // TAB reaches the keyboard too
        this.component.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                final KeyID id = toKeyID(e);
                if (id != null) {
                    setState(id, true);
                }
            }

            @Override
            public void keyReleased(KeyEvent e) {
                final KeyID id = toKeyID(e);
                if (id != null) {
                    setState(id, false);
                }
            }
        });
        this.component.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                for (KeyID id : KeyID.values()) {
                    setState(id, false);
                }
            }
        });
    }

    public boolean isKeyPressed(Key key) {
        synchronized (this.pressed) {
            return this.pressed[key.getKeyID().ordinal()];
        }
    }

    /** Delivers the queued key events, oldest first, to every listener. */
    public void dispatchEvents(List<? extends KeyboardListener> listeners) {
        Change change;
        while ((change = this.pending.poll()) != null) {
            if (change.pressed()) {
                final KeyPressedEvent event = new KeyPressedEvent(this, change.key());
                for (KeyboardListener listener : listeners) {
                    listener.onKeyPressed(event, change.key());
                }
            } else {
                final KeyReleasedEvent event = new KeyReleasedEvent(this, change.key());
                for (KeyboardListener listener : listeners) {
                    listener.onKeyReleased(event, change.key());
                }
            }
        }
    }

    private void setState(KeyID id, boolean down) {
        synchronized (this.pressed) {
            if (this.pressed[id.ordinal()] == down) {
                return; // auto-repeat, or a release of a key that is not held
            }
            this.pressed[id.ordinal()] = down;
            this.pending.add(new Change(down, id.getKey()));
        }
    }

    private static KeyID toKeyID(KeyEvent e) {
        final int code = e.getKeyCode();
        final boolean right = e.getKeyLocation() == KeyEvent.KEY_LOCATION_RIGHT;
        if (code >= KeyEvent.VK_A && code <= KeyEvent.VK_Z) {
            return KeyID.valueOf(String.valueOf((char) code));
        }
        if (code >= KeyEvent.VK_0 && code <= KeyEvent.VK_9) {
            return KeyID.valueOf("_" + (char) code);
        }
        if (code >= KeyEvent.VK_NUMPAD0 && code <= KeyEvent.VK_NUMPAD9) {
            return KeyID.valueOf("NUMPAD" + (code - KeyEvent.VK_NUMPAD0));
        }
        if (code >= KeyEvent.VK_F1 && code <= KeyEvent.VK_F12) {
            return KeyID.valueOf("F" + (code - KeyEvent.VK_F1 + 1));
        }
        switch (code) {
            case KeyEvent.VK_ESCAPE: return KeyID.ESCAPE;
            case KeyEvent.VK_PRINTSCREEN: return KeyID.PRINTSCREEN;
            case KeyEvent.VK_PAUSE: return KeyID.PAUSE;
            case KeyEvent.VK_SCROLL_LOCK: return KeyID.SCROLL_LOCK;
            case KeyEvent.VK_CIRCUMFLEX:
            case KeyEvent.VK_DEAD_CIRCUMFLEX:
            case KeyEvent.VK_BACK_QUOTE: return KeyID.CIRCUMFLEX; // the key left of 1
            case KeyEvent.VK_TAB: return KeyID.TAB;
            case KeyEvent.VK_SPACE: return KeyID.SPACE;
            case KeyEvent.VK_BACK_SPACE: return KeyID.BACK_SPACE;
            case KeyEvent.VK_ENTER:
                return e.getKeyLocation() == KeyEvent.KEY_LOCATION_NUMPAD ? KeyID.NUMPAD_ENTER : KeyID.ENTER;
            case KeyEvent.VK_SHIFT: return right ? KeyID.RIGHT_SHIFT : KeyID.LEFT_SHIFT;
            case KeyEvent.VK_CONTROL: return right ? KeyID.RIGHT_CONTROL : KeyID.LEFT_CONTROL;
            case KeyEvent.VK_META:
            case KeyEvent.VK_WINDOWS: return right ? KeyID.RIGHT_META : KeyID.LEFT_META;
            case KeyEvent.VK_ALT: return right ? KeyID.ALT_GRAPH : KeyID.ALT;
            case KeyEvent.VK_ALT_GRAPH: return KeyID.ALT_GRAPH;
            case KeyEvent.VK_CAPS_LOCK: return KeyID.CAPS_LOCK;
            case KeyEvent.VK_DELETE: return KeyID.DELETE;
            case KeyEvent.VK_INSERT: return KeyID.INSERT;
            case KeyEvent.VK_END: return KeyID.END;
            case KeyEvent.VK_HOME: return KeyID.HOME;
            case KeyEvent.VK_PAGE_UP: return KeyID.PAGE_UP;
            case KeyEvent.VK_PAGE_DOWN: return KeyID.PAGE_DOWN;
            case KeyEvent.VK_RIGHT:
            case KeyEvent.VK_KP_RIGHT: return KeyID.RIGHT;
            case KeyEvent.VK_LEFT:
            case KeyEvent.VK_KP_LEFT: return KeyID.LEFT;
            case KeyEvent.VK_UP:
            case KeyEvent.VK_KP_UP: return KeyID.UP;
            case KeyEvent.VK_DOWN:
            case KeyEvent.VK_KP_DOWN: return KeyID.DOWN;
            case KeyEvent.VK_NUM_LOCK: return KeyID.NUM_LOCK;
            case KeyEvent.VK_DIVIDE: return KeyID.NUMPAD_DIVIDE;
            case KeyEvent.VK_MULTIPLY: return KeyID.NUMPAD_MULTIPLY;
            case KeyEvent.VK_SUBTRACT: return KeyID.NUMPAD_SUBTRACT;
            case KeyEvent.VK_ADD: return KeyID.NUMPAD_ADD;
            case KeyEvent.VK_DECIMAL:
            case KeyEvent.VK_SEPARATOR: return KeyID.NUMPAD_DECIMAL;
            // layout-dependent punctuation keys, one LOCAL_KEY per AWT key code
            case KeyEvent.VK_MINUS: return KeyID.LOCAL_KEY1;
            case KeyEvent.VK_EQUALS:
            case KeyEvent.VK_PLUS: return KeyID.LOCAL_KEY2;
            case KeyEvent.VK_OPEN_BRACKET: return KeyID.LOCAL_KEY3;
            case KeyEvent.VK_CLOSE_BRACKET: return KeyID.LOCAL_KEY4;
            case KeyEvent.VK_SEMICOLON: return KeyID.LOCAL_KEY5;
            case KeyEvent.VK_QUOTE: return KeyID.LOCAL_KEY6;
            case KeyEvent.VK_BACK_SLASH:
            case KeyEvent.VK_NUMBER_SIGN: return KeyID.LOCAL_KEY7;
            case KeyEvent.VK_COMMA: return KeyID.LOCAL_KEY8;
            case KeyEvent.VK_PERIOD: return KeyID.LOCAL_KEY9;
            case KeyEvent.VK_SLASH: return KeyID.LOCAL_KEY10;
            case KeyEvent.VK_LESS: return KeyID.LOCAL_KEY11;
            default: return null;
        }
    }
}
