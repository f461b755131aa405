package app.core;

import android.os.Parcel;

/**
 * Writes the tagged layout read by ParcelCreator: an object is a header int 0xFFFF0000 | id and a
 * size int, followed by fields; each field starts with size << 16 | id, or 0xFFFF0000 | id and
 * then a size int when the size does not fit in 16 bits.
 */
public final class ParcelWriter {

    private ParcelWriter() {
    }

    // Writes the object header and an empty size slot; returns the start of the body.
    public static int beginObject(Parcel parcel, int id) {
        // All ones in the high 16 bits mark an object, which readObjectEnd checks for.
        parcel.writeInt(0xFFFF0000 | id);
        // Placeholder, overwritten by endObject once the body length is known.
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    // Fills the size slot just before start with the body length and returns to the end.
    public static void endObject(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        // With the header at 0, the slot is at 4 and start at 8.
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    public static void writeFieldHeader(Parcel parcel, int id, int size) {
        // 0xFFFF itself takes the long form because the reader treats that value as the escape.
        if (size >= 0xFFFF) {
            parcel.writeInt(0xFFFF0000 | id);
            parcel.writeInt(size);
        } else {
            parcel.writeInt(size << 16 | id);
        }
    }

    // A null string is left out; the reader then keeps its default.
    public static void writeString(Parcel parcel, int id, String s) {
        if (s == null) {
            return;
        }
        // The size is known only after writing, so the long header form with a slot is used.
        int start = beginObject(parcel, id);
        parcel.writeString(s);
        endObject(parcel, start);
    }
}
