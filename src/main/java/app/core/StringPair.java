/*
 * Parcelable pair of strings, written as a tagged object with first under tag 1 and second under
 * tag 2 between beginObject and endObject; its CREATOR is ParcelCreator(21).
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

public final class StringPair extends parcels.AbstractParcelable {
    public static final Parcelable.Creator<StringPair> CREATOR = new ParcelCreator(21);
    public final String first,second;

    public StringPair(String first,String second){
        this.first=first;
        this.second=second;
    }

    @Override
    public final void writeToParcel(Parcel parcel,int flags){
        int header=ParcelWriter.beginObject(parcel,20293);
        ParcelWriter.writeString(parcel,1,this.first);
        ParcelWriter.writeString(parcel,2,this.second);
        ParcelWriter.endObject(parcel,header);
    }
}
