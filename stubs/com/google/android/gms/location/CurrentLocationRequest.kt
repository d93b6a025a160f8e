// Stand-in for Google Play services' CurrentLocationRequest.
package com.google.android.gms.location

import android.os.Parcel
import android.os.Parcelable

class CurrentLocationRequest(
    @JvmField val maxUpdateAgeMillis: Long,
    @JvmField val granularity: Int,
    @JvmField val priority: Int,
    @JvmField val durationMillis: Long,
    @JvmField val bypass: Boolean,
    @JvmField val throttleBehavior: Int,
    @JvmField val impersonation: String?
) : Parcelable {

    override fun describeContents() = 0

    /**
     * This stub writes the fields plainly in order, whereas the Play services class writes a
     * SafeParcelable with a header and field ids.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(maxUpdateAgeMillis)
        dest.writeInt(granularity)
        dest.writeInt(priority)
        dest.writeLong(durationMillis)
        dest.writeBoolean(bypass)
        dest.writeInt(throttleBehavior)
        dest.writeString(impersonation)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CurrentLocationRequest> {
            override fun createFromParcel(source: Parcel) = CurrentLocationRequest(source.readLong(), source.readInt(),
                source.readInt(), source.readLong(), source.readBoolean(), source.readInt(), source.readString())

            override fun newArray(size: Int) = arrayOfNulls<CurrentLocationRequest>(size)
        }
    }
}
