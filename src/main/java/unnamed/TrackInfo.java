/*
 * An immutable list item pairing a track type and group with an index, a TrackSource and a track
 * number, all set once in the constructor.
 */
package unnamed;

public final class TrackInfo implements ListItem {
    public final int type;
    public final TrackGroupData group;
    public final int index;
    public final TrackSource trackSource;
    public final int track;

    public TrackInfo(int type, TrackGroupData group, int index, TrackSource trackSource, int track) {
        this.type = type;
        this.group = group;
        this.index = index;
        this.trackSource = trackSource;
        this.track = track;
    }
}
