/*
 * Wraps a byte array as a Parcelable that writes nothing but the array; Parcel.writeByteArray
 * records the array's length before its bytes.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class Payload extends SafeParcelableBase {
    public static final Parcelable.Creator<Payload> CREATOR = new ParcelCreator<>(20);
    public final byte[] data;

    public Payload(byte[] data) {
        this.data = data;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeByteArray(data);
    }
}
