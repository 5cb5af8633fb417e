/*
 * Declares no members of its own, serving only as a narrower ExtraMarker subtype.
 */
package unnamed;

public interface CacheKeyMarker extends ExtraMarker {
}
