/*
 * Unchecked failure of a Backend call with an optional cause, so callers need not declare it.
 */
package de.britero.easyclaim.backend;

public class BackendIOException extends RuntimeException {

    public BackendIOException(String message) {
        super(message);
    }

    public BackendIOException(String message, Throwable cause) {
        super(message, cause);
    }
}
