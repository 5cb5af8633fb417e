package unnamed;

/** Media metadata handed to PlayerEventListener.onMediaMetadataChanged. */
public final class MediaDetails {
}
