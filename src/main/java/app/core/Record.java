/*
 * Parcelable record of an id, width, height, size and timestamp, serialized as a tagged object
 * through ParcelWriter and paired with a CREATOR built as ParcelCreator(8).
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

public final class Record extends parcels.AbstractParcelable {
    public static final Parcelable.Creator<Record> CREATOR = new ParcelCreator(8);
    public int _id;
    public final int height,size,width;
    public final long timestamp;

    public Record(int id,int width,int height,int size,long timestamp){
        this._id=id;
        this.width=width;
        this.height=height;
        this.timestamp=timestamp;
        this.size=size;
    }

    @Override
    public final void writeToParcel(Parcel parcel,int flags){
        // The header position returned here is handed to endObject after the last field, so every
        // field write must sit between the two calls.
        int header=ParcelWriter.beginObject(parcel,20293);
        // Each field header carries a tag and a byte size: 4 for the ints and 8 for the long
        // timestamp. Tags run 2 to 6 in the order written.
        ParcelWriter.writeFieldHeader(parcel,2,4);
        parcel.writeInt(this._id);
        ParcelWriter.writeFieldHeader(parcel,3,4);
        parcel.writeInt(this.width);
        ParcelWriter.writeFieldHeader(parcel,4,4);
        parcel.writeInt(this.height);
        ParcelWriter.writeFieldHeader(parcel,5,8);
        parcel.writeLong(this.timestamp);
        ParcelWriter.writeFieldHeader(parcel,6,4);
        parcel.writeInt(this.size);
        ParcelWriter.endObject(parcel,header);
    }
}
