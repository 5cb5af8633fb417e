package unnamed;

/** Where the tracks of a TrackInfo come from. */
public interface TrackSource {
}
