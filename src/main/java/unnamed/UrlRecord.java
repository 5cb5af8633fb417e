/*
 * An immutable holder of one int, set once in the constructor.
 */
package unnamed;

public final class UrlRecord {
    /** The data type of the load that failed. */
    public final int value;

    public UrlRecord(int value) {
        this.value = value;
    }
}
