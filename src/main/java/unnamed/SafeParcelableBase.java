/*
 * Subclasses inherit 0 from describeContents, and it is final, so none of them can report file
 * descriptors.
 */
package unnamed;

import android.os.Parcelable;

public abstract class SafeParcelableBase implements Parcelable {
    @Override
    public final int describeContents() {
        return 0;
    }
}
