package parcels;

import android.os.Parcelable;

// Base of the parcelables here: no file descriptors, so describeContents is 0.
public abstract class AbstractParcelable implements Parcelable {

    /**
     * Subclasses that write a file descriptor into the parcel must override this.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
