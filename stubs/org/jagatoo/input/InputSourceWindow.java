// Stand-in for the JAGaToo interface org.jagatoo.input.InputSourceWindow, written for this project
// (the real library is not served by any registry).
package org.jagatoo.input;

import java.awt.Component;

/** A window (here: an AWT component) whose keyboard events an InputSystem can listen to. */
public interface InputSourceWindow {

    /** The AWT component the key events come from. */
    Component getComponent();
}
