/*
 * Wraps a platform Parcel so it can be passed around as one value.
 */
package unnamed;

import android.os.Parcel;

/** The parcel that DispatchHandler's Releasable kinds write into. */
public final class Envelope {
    public final Parcel content;

    public Envelope(Parcel content) {
        this.content = content;
    }
}
