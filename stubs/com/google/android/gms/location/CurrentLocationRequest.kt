// Stand-in for Google Play services' CurrentLocationRequest: a max age, b granularity, c priority, d duration, e bypass, f throttle, g impersonation.
package com.google.android.gms.location

import android.os.Parcel
import android.os.Parcelable

class CurrentLocationRequest(
    @JvmField val a: Long,
    @JvmField val b: Int,
    @JvmField val c: Int,
    @JvmField val d: Long,
    @JvmField val e: Boolean,
    @JvmField val f: Int,
    @JvmField val g: String?
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(a)
        dest.writeInt(b)
        dest.writeInt(c)
        dest.writeLong(d)
        dest.writeBoolean(e)
        dest.writeInt(f)
        dest.writeString(g)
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
