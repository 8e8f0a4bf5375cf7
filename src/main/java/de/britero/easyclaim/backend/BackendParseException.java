/*
 * Unchecked Backend failure, kept apart from BackendIOException so callers can catch each kind
 * separately.
 */
package de.britero.easyclaim.backend;

public class BackendParseException extends RuntimeException {

    public BackendParseException(String message) {
        super(message);
    }

    public BackendParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
