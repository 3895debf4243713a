// Stand-in for the JAGaToo class org.jagatoo.loaders.IncorrectFormatException, written for this project
// (the real library is not served by any registry).
package org.jagatoo.loaders;

/** Thrown by a loader when a file's content is not in the expected format. */
public class IncorrectFormatException extends Exception {

    private static final long serialVersionUID = 1L;

    public IncorrectFormatException(String message) {
        super(message);
    }

    public IncorrectFormatException(String message, Throwable cause) {
        super(message, cause);
    }
}
