/*
 * Carries a metadata change event whose only content is the new MediaDetails.
 */
package unnamed;

public final class MetadataChange {
    public final Event event;

    public MetadataChange(Event event) {
        this.event = event;
    }

    public static final class Event {
        public final MediaDetails metadata;

        public Event(MediaDetails metadata) {
            this.metadata = metadata;
        }
    }
}
