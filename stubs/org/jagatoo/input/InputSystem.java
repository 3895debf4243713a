// Stand-in for the JAGaToo class org.jagatoo.input.InputSystem, written for this project
// (the real library is not served by any registry).
package org.jagatoo.input;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jagatoo.input.devices.Keyboard;
import org.jagatoo.input.listeners.KeyboardListener;

/**
 * Keeps the keyboards of the registered windows and the keyboard listeners. Key events are
 * collected on the AWT thread and handed to the listeners when {@link #update()} is called
 * (the input render loop does so once per frame).
 */
public class InputSystem {

    private static final InputSystem INSTANCE = new InputSystem();

    private final Map<Component, Keyboard> keyboardsBySource = new IdentityHashMap<>();
    private final List<Keyboard> keyboards = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<KeyboardListener> listeners = new CopyOnWriteArrayList<>();

    private InputSystem() {
    }

    public static InputSystem getInstance() {
        return INSTANCE;
    }

    /**
     * Listens to the keyboard of the window's component; a mouse press on it takes the key focus.
     * Registering the same window again does nothing.
     */
    public void registerNewKeyboardAndMouse(InputSourceWindow window) throws InputSystemException {
        final Component component = window == null ? null : window.getComponent();
        if (component == null) {
            throw new InputSystemException("no AWT component to take input from");
        }
        synchronized (this.keyboardsBySource) {
            if (this.keyboardsBySource.containsKey(component)) {
                return;
            }
            final Keyboard keyboard = new Keyboard(window);
            component.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    component.requestFocusInWindow();
                }
            });
            this.keyboardsBySource.put(component, keyboard);
            this.keyboards.add(keyboard);
        }
        component.requestFocusInWindow();
    }

    public void addKeyboardListener(KeyboardListener listener) {
        this.listeners.addIfAbsent(listener);
    }

    public void removeKeyboardListener(KeyboardListener listener) {
        this.listeners.remove(listener);
    }

    /** Hands the key events queued since the last call to every keyboard listener. */
    public void update() {
        for (Keyboard keyboard : this.keyboards) {
            keyboard.dispatchEvents(this.listeners);
        }
    }
}
