/*
 * A Source that turns a completed Outcome into a value.
 */
package unnamed;

public interface Fetcher extends Source {
    /**
     * Computes a value from a finished outcome. A failure may come wrapped in a FetchException.
     */
    Object fetch(Outcome outcome) throws FetchException;
}
