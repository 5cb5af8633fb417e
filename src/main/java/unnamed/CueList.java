package unnamed;

/** Cues handed to PlayerEventListener.onCues. */
public final class CueList {
}
