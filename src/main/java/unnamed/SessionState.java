/*
 * A mutable holder with no methods or locking of its own; the fields start as null and 0.
 */
package unnamed;

/** What the handlers of kinds 4 to 6 change. */
public final class SessionState {
    public PlaybackError pendingError;
    public int offsetX;
    public int offsetY;
    public int errorDataType;
}
