/*
 * Checked exception that wraps the cause of a failed fetch.
 */
package unnamed;

public class FetchException extends Exception {
    public FetchException(Throwable cause) {
        super(cause);
    }
}
