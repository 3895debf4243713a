// Stand-in for the JAGaToo class org.jagatoo.input.InputSystemException, written for this project
// (the real library is not served by any registry).
package org.jagatoo.input;

/** Thrown when an input device cannot be registered. */
public class InputSystemException extends Exception {

    private static final long serialVersionUID = 1L;

    public InputSystemException(String message) {
        super(message);
    }
}
