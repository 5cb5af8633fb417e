/*
 * Writes length-framed fields into an android.os.Parcel. beginHeader writes a long-form header
 * with a zero size slot and returns the position after it. The caller writes the field body, and
 * endHeader goes back to patch the body's byte count into that slot, so each beginHeader needs
 * exactly one endHeader, with nesting allowed. writeHeader is for sizes known up front. writeTimed
 * nests these calls, framing an object around a fixed-size time field and a payload field; write
 * puts the same two values down with no framing.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/** Field headers: `(size << 16) | id`, or `0xFFFF0000 | id` and then the size as an int. */
public final class ParcelWriter {
    private ParcelWriter() {}

    /** Returns the position that endHeader needs. */
    public static int beginHeader(Parcel parcel, int id) {
        // The long form is used even for small bodies because the size is not known yet; the int
        // after it is the slot endHeader fills.
        parcel.writeInt(0xFFFF0000 | id);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    /** Patches the size of what was written since beginHeader into its placeholder. */
    public static void endHeader(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        // start - 4 is that slot. For example, a header at 100 puts the slot at 104 and start at
        // 108; a body ending at 140 writes 32 at 104, then the position returns to 140.
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    public static void writeHeader(Parcel parcel, int id, int size) {
        // A size of 0xFFFF or more cannot share the int with the marker, so it goes in its own
        // int. Size 8 with id 1 gives the single int 0x00080001.
        if (size >= 0xFFFF) {
            parcel.writeInt(0xFFFF0000 | id);
            parcel.writeInt(size);
        } else {
            parcel.writeInt((size << 16) | id);
        }
    }

    /** A null parcelable leaves the field out. */
    public static void writeParcelable(Parcel parcel, int id, Parcelable parcelable, int flags) {
        if (parcelable == null) {
            return;
        }
        int start = beginHeader(parcel, id);
        parcelable.writeToParcel(parcel, flags);
        endHeader(parcel, start);
    }

    /** Appends the time and then the payload, unframed. */
    public static void write(long time, Payload payload, Parcel parcel) {
        // With no headers, a reader must know the order: eight bytes of time, then whatever the
        // payload writes.
        parcel.writeLong(time);
        payload.writeToParcel(parcel, 0);
    }

    /** Appends an object (id 20293) whose field 1 is the time and field 2 the payload. */
    public static void writeTimed(long time, Payload payload, Parcel parcel) {
        int start = beginHeader(parcel, 20293);
        // The time is a long, so its field header carries size 8 inline.
        writeHeader(parcel, 1, 8);
        parcel.writeLong(time);
        // A null payload would leave field 2 out entirely, and the outer object then holds only
        // the time.
        writeParcelable(parcel, 2, payload, 0);
        endHeader(parcel, start);
    }
}
