/*
 * Keeps the failure as the cause, so getCause and the stack trace still reach it.
 */
package unnamed;

/**
 * An unchecked wrapper of a failure, carrying a code that says where it came from.
 */
public class WrappedError extends RuntimeException {
    public final int code;

    public WrappedError(Throwable cause, int code) {
        super(cause);
        this.code = code;
    }
}
