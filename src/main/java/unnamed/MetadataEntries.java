package unnamed;

/** Metadata handed to PlayerEventListener.onMetadata. */
public final class MetadataEntries {
}
