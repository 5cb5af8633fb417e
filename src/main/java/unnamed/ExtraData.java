/*
 * Parcelable wrapper around a Bundle; writeToParcel writes only the bundle, which ParcelCreator
 * kind 21 reads back.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class ExtraData extends SafeParcelableBase {
    public static final Parcelable.Creator<ExtraData> CREATOR = new ParcelCreator<>(21);
    public final Bundle extras;

    public ExtraData(Bundle extras) {
        this.extras = extras;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeBundle(extras);
    }
}
