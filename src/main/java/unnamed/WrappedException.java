/*
 * WrappedError subtype accepting only an Exception cause, forwarding both arguments to super.
 */
package unnamed;

public final class WrappedException extends WrappedError {
    public WrappedException(Exception cause, final int i) {
        super(cause, i);
    }
}
