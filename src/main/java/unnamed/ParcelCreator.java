/*
 * Unparcels by kind: the single-value kinds read one byte array or one Bundle. Kind 19 walks a
 * length-prefixed object of numbered fields, reading field 1 as an int and fields 2 and 3 through
 * the Payload and ExtraData creators. Any kind other than 19 or 20 falls to the ExtraData branch.
 */
package unnamed;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

/** Kind 19 reads a StatusPayloadHolder, 20 a Payload, 21 an ExtraData. */
@SuppressWarnings("unchecked")
public final class ParcelCreator<T> implements Parcelable.Creator<T> {
    public final int kind;

    public ParcelCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public T createFromParcel(Parcel parcel) {
        return (T) read(parcel);
    }

    private Object read(Parcel parcel) {
        switch (kind) {
            case 19:
                return readStatus(parcel);
            case 20:
                return new Payload(parcel.createByteArray());
            default:
                // The bundle is read with this class's loader so that Parcelable values inside it
                // can be resolved.
                return new ExtraData(parcel.readBundle(ParcelCreator.class.getClassLoader()));
        }
    }

    @Override
    public T[] newArray(int size) {
        switch (kind) {
            case 19:
                return (T[]) new StatusPayloadHolder[size];
            case 20:
                return (T[]) new Payload[size];
            default:
                return (T[]) new ExtraData[size];
        }
    }

    /** Unknown fields are skipped. */
    private static StatusPayloadHolder readStatus(Parcel parcel) {
        int header = parcel.readInt();
        // The low 16 bits identify an object header; any other value means the parcel is not
        // positioned at such an object.
        if ((header & 0xFFFF) != 20293) {
            throw new BadParcelableException("Not an object header: " + header);
        }
        // Measured after the size has been read, so end lies size bytes past the header.
        int end = readSize(parcel, header) + parcel.dataPosition();
        int versionCode = 0;
        Payload payload = null;
        ExtraData extra = null;
        while (parcel.dataPosition() < end) {
            int field = parcel.readInt();
            // A header of 0x00040001 gives field 1 with 4 bytes, which is the version code int.
            int fieldEnd = readSize(parcel, field) + parcel.dataPosition();
            switch (field & 0xFFFF) {
                case 1:
                    versionCode = parcel.readInt();
                    break;
                case 2:
                    payload = Payload.CREATOR.createFromParcel(parcel);
                    break;
                case 3:
                    extra = ExtraData.CREATOR.createFromParcel(parcel);
                    break;
            }
            // Jumping to fieldEnd skips unknown fields and any bytes a field reader left unread.
            parcel.setDataPosition(fieldEnd);
        }
        parcel.setDataPosition(end);
        return new StatusPayloadHolder(versionCode, payload, extra);
    }

    private static int readSize(Parcel parcel, int header) {
        // If all high 16 bits are set, the size follows as a separate int; otherwise the high 16
        // bits are the size.
        return (header & 0xFFFF0000) == 0xFFFF0000 ? parcel.readInt() : header >>> 16;
    }
}
