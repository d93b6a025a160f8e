// Stand-in for Google Play services' location service: answers with the device's last known location from LocationManager.
package com.google.android.gms.location

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import com.google.android.gms.internal.location.zzee

/**
 * Calls 92 (request, options) and 87 (request, callback) send the location to the callback; 88
 * (request, listener) registers the listener and sends it the location, and fails when there is
 * none; 89 (listener) removes it. features are those the service advertises.
 */
class LocationServiceBinder(private val context: Context, @JvmField val features: List<String>) : Binder() {

    @JvmField
    val listeners = HashSet<IBinder>()

    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        data.enforceInterface("com.google.android.gms.location.internal.IGoogleLocationManagerService")
        val location = lastKnownLocation()
        when (code) {
            92 -> {
                data.readTypedObject(CurrentLocationRequest.CREATOR)
                send(data.readTypedObject(zzee.CREATOR)!!.c!!, location)
            }
            87 -> {
                data.readTypedObject(CurrentLocationRequest.CREATOR)
                send(data.readStrongBinder(), location)
            }
            88 -> {
                data.readTypedObject(Bundle.CREATOR)
                val listener = data.readStrongBinder()
                if (location == null) {
                    reply!!.writeException(IllegalStateException("No location to send"))
                    return true
                }
                listeners.add(listener)
                send(listener, location)
            }
            89 -> listeners.remove(data.readStrongBinder())
            else -> return super.onTransact(code, data, reply, flags)
        }
        reply!!.writeNoException()
        if (code == 92 || code == 87) {
            // No cancel token.
            reply.writeStrongBinder(null)
        }
        return true
    }

    private fun lastKnownLocation(): Location? {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return manager.getProviders(true).firstNotNullOfOrNull { manager.getLastKnownLocation(it) }
    }

    private fun send(callback: IBinder, location: Location?) {
        val parcel = Parcel.obtain()
        try {
            parcel.writeNoException()
            parcel.writeTypedObject(location, 0)
            callback.transact(1, parcel, null, FLAG_ONEWAY)
        } finally {
            parcel.recycle()
        }
    }
}
