/*
 * Always throws IllegalStateException with the given message and never returns.
 */
package unnamed;

public abstract class Failures {
    public static void report(String message) {
        throw new IllegalStateException(message);
    }
}
