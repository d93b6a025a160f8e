// Stand-in for Google Play services' current-location options zzee: a kind and the callback binder c.
package com.google.android.gms.internal.location

import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable

class zzee(@JvmField val a: Int, @JvmField val b: Any?, @JvmField val c: IBinder?, @JvmField val d: Any?, @JvmField val e: Any?) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(a)
        dest.writeStrongBinder(c)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<zzee> {
            override fun createFromParcel(source: Parcel) = zzee(source.readInt(), null, source.readStrongBinder(), null, null)

            override fun newArray(size: Int) = arrayOfNulls<zzee>(size)
        }
    }
}
