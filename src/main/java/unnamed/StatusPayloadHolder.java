/*
 * Parcelable value holding a version code, a payload and extra data, rebuilt from parcels by
 * CREATOR.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class StatusPayloadHolder extends SafeParcelableBase {
    public static final Parcelable.Creator<StatusPayloadHolder> CREATOR = new ParcelCreator(19);
    public final int versionCode;
    public final Payload payload;
    public final ExtraData extra;

    public StatusPayloadHolder(int versionCode, Payload payload, ExtraData extra) {
        this.versionCode = versionCode;
        this.payload = payload;
        this.extra = extra;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Fields are written inside a header opened here and closed at the end: the version code
        // as field 1, then payload and extra as parcelable fields 2 and 3.
        int headerPosition = ParcelWriter.beginHeader(parcel, 20293);
        ParcelWriter.writeHeader(parcel, 1, 4);
        parcel.writeInt(versionCode);
        ParcelWriter.writeParcelable(parcel, 2, payload, flags);
        ParcelWriter.writeParcelable(parcel, 3, extra, flags);
        ParcelWriter.endHeader(parcel, headerPosition);
    }

}
