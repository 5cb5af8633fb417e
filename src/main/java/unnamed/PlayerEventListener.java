/*
 * A callback with one method each for media metadata, cue and metadata-entry changes.
 */
package unnamed;

public interface PlayerEventListener {
    void onMediaMetadataChanged(MediaDetails metadata);

    void onCues(CueList cues);

    void onMetadata(MetadataEntries metadata);
}
