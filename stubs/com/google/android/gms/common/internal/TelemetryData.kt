// Stand-in for Google Play services' TelemetryData and its client telemetry service.
package com.google.android.gms.common.internal

import android.os.Binder
import android.os.Parcel
import android.os.Parcelable

/** A telemetry config version and the calls it reports. */
class TelemetryData(@JvmField val a: Int, @JvmField val b: List<String>?) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(a)
        dest.writeStringList(b)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TelemetryData> {
            override fun createFromParcel(source: Parcel) = TelemetryData(source.readInt(), source.createStringArrayList())

            override fun newArray(size: Int) = arrayOfNulls<TelemetryData>(size)
        }
    }
}

/** The telemetry service: call 1 logs the data sent (null when absent), with the call's flags. */
class TelemetryServiceBinder : Binder() {

    @JvmField
    val logged = ArrayList<TelemetryData?>()

    @JvmField
    var lastFlags = -1

    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        if (code != 1) {
            return super.onTransact(code, data, reply, flags)
        }
        data.enforceInterface("com.google.android.gms.common.internal.service.IClientTelemetryService")
        logged.add(data.readTypedObject(TelemetryData.CREATOR))
        lastFlags = flags
        return true
    }
}
