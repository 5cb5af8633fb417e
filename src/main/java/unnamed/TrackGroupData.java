/*
 * An immutable holder of one group's track count.
 */
package unnamed;

public final class TrackGroupData {
    /** The number of tracks in the group. */
    public final int length;

    public TrackGroupData(int length) {
        this.length = length;
    }
}
