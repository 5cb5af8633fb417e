/*
 * Always throws UnsupportedOperationException and never returns.
 */
package unnamed;

public abstract class MapGuards {
    /**
     * Called where an immutable map would be changed.
     */
    public static void fail() {
        throw new UnsupportedOperationException();
    }
}
