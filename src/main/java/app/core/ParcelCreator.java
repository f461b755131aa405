package app.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The reader behind CREATOR, for the layout written by ParcelWriter; kind 8 reads a Record and
 * kind 21 a StringPair. Fields are found by id, so unknown ids are skipped by their size.
 */
public final class ParcelCreator implements Parcelable.Creator {
    /**
     * Only 8 and 21 are read; any other kind fails when a parcel is read or an array made, not
     * here.
     */
    public final int kind;

    public ParcelCreator(int kind) {
        this.kind = kind;
    }

    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        switch (this.kind) {
            case 8:
                return readRecord(parcel);
            case 21:
                return readStringPair(parcel);
            default:
                throw new IllegalStateException("Unknown parcel kind " + this.kind);
        }
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int n) {
        switch (this.kind) {
            case 8:
                return new Record[n];
            case 21:
                return new StringPair[n];
            default:
                throw new IllegalStateException("Unknown parcel kind " + this.kind);
        }
    }

    private static Record readRecord(Parcel parcel) {
        // Fields may come in any order; the loop runs until the body's end.
        int end = readObjectEnd(parcel);
        // Fields missing from the parcel keep these zero defaults.
        int id = 0, width = 0, height = 0, size = 0;
        long timestamp = 0;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            int fieldSize = readFieldSize(parcel, header);
            // Taken after readFieldSize, so pos is the start of the value, past any extended size
            // int.
            int pos = parcel.dataPosition();
            // The low 16 bits are the field id; the high 16 hold the size.
            switch (header & 0xFFFF) {
                case 2:
                    id = parcel.readInt();
                    break;
                case 3:
                    width = parcel.readInt();
                    break;
                case 4:
                    height = parcel.readInt();
                    break;
                case 5:
                    timestamp = parcel.readLong();
                    break;
                case 6:
                    size = parcel.readInt();
                    break;
                default:
                    // Other ids are stepped over by their declared size without being read.
                    parcel.setDataPosition(pos + fieldSize);
                    break;
            }
        }
        // If the last field read ran past end, the loop has already stopped; this turns the
        // mismatch into an error.
        checkEnd(parcel, end);
        return new Record(id, width, height, size, timestamp);
    }

    private static StringPair readStringPair(Parcel parcel) {
        int end = readObjectEnd(parcel);
        // A string the writer left out (null) stays null here.
        String first = null, second = null;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            int fieldSize = readFieldSize(parcel, header);
            int pos = parcel.dataPosition();
            switch (header & 0xFFFF) {
                case 1:
                    first = parcel.readString();
                    break;
                case 2:
                    second = parcel.readString();
                    break;
                default:
                    parcel.setDataPosition(pos + fieldSize);
                    break;
            }
        }
        checkEnd(parcel, end);
        return new StringPair(first, second);
    }

    // Reads the object header and its size; answers the position where the object ends.
    private static int readObjectEnd(Parcel parcel) {
        int header = parcel.readInt();
        // Only the high 16 bits are checked; the object id in the low 16 is not.
        if ((header & 0xFFFF0000) != 0xFFFF0000) {
            throw new IllegalArgumentException("Expected object header, got 0x" + Integer.toHexString(header));
        }
        int size = parcel.readInt();
        int start = parcel.dataPosition();
        int end = start + size;
        // end < start catches int overflow: start 8 with size 0x7FFFFFFC wraps to a negative end.
        if (end < start || end > parcel.dataSize()) {
            throw new IllegalArgumentException("Bad object size " + size + " at " + start);
        }
        return end;
    }

    // The size sits in the high 16 bits, or in the next int when those are all ones.
    private static int readFieldSize(Parcel parcel, int header) {
        // Unsigned shift: header 0x00040002 gives size 4 for field id 2.
        int size = header >>> 16;
        // 0xFFFF is the escape value, so a real size of 65535 also uses the long form.
        if (size == 0xFFFF) {
            size = parcel.readInt();
        }
        return size;
    }

    private static void checkEnd(Parcel parcel, int end) {
        if (parcel.dataPosition() != end) {
            throw new IllegalArgumentException("Object ends at " + parcel.dataPosition() + ", expected " + end);
        }
    }
}
