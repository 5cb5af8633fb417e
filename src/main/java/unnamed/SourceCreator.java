/*
 * Builds a ConfigSource from a track type, a TrackGroupData and the chosen track indexes.
 */
package unnamed;

public interface SourceCreator {
    ConfigSource createSources(int type, TrackGroupData group, int[] tracks);
}
