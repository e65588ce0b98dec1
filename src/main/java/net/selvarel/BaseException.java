/*
 * Checked exception with the four usual Throwable constructor forms, so callers can pass a
 * message, wrap a cause, or both.
 */
package net.selvarel;

/** Checked error of the struct protocol and the API client. */
public class BaseException extends Exception {
    /**
     * Fixed serial version for the Serializable contract that Exception carries.
     */
    private static final long serialVersionUID = 1L;

    public BaseException() {
    }

    public BaseException(String message) {
        super(message);
    }

    public BaseException(Throwable cause) {
        super(cause);
    }

    public BaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
