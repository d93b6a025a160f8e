package location

import android.os.Parcel
import android.os.Parcelable

object ParcelWriter {

    /** Writes a presence flag, then the value when there is one. */
    @JvmStatic
    fun writeParcelable(parcel: Parcel, value: Parcelable?) {
        if (value == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            value.writeToParcel(parcel, 0)
        }
    }
}
