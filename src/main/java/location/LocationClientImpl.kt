/*
 * Calls the location service through parcels built by LocationService, and maps listener keys to
 * callback bridges so updates can be removed later. requestUpdates registers the bridge before
 * sending and drops it if the call throws. removeUpdates sends only for keys that are still
 * mapped. A current-location request runs through a HandlerDispatcher call that completes a new
 * TaskSource.
 */
package location

import android.os.IBinder
import android.os.Parcelable
import app.web.HandlerDispatcher
import bridges.CallbackBridge
import com.google.android.gms.location.CurrentLocationRequest
import remote.ListenerHandle
import tasks.TaskImpl
import tasks.TaskSource

/** Client of Google Play services' location service, over its binder and the features it advertises. */
class LocationClientImpl(remote: IBinder, private val features: Collection<String>) {

    private val service = LocationService(remote)

    private val updates = HashMap<ListenerHandle, CallbackBridge>()

    fun hasFeature(feature: String): Boolean = feature in features

    fun getService(): Any = service

    fun getCurrentLocation(request: CurrentLocationRequest): TaskImpl {
        val source = TaskSource()
        HandlerDispatcher(12, request).accept(this, source)
        return source.task
    }

    /** Asks for updates sent to bridge; source completes once the service has taken the request. */
    fun requestUpdates(bridge: CallbackBridge, request: Parcelable, source: TaskSource) {
        val parcel = service.obtainData()
        ParcelWriter.writeParcelable(parcel, request)
        parcel.writeStrongBinder(bridge)
        // The bridge is registered before the transaction; the catch below removes it again, so a
        // failed request leaves no entry.
        updates[bridge.holder.listenerKey] = bridge
        try {
            service.transactAndRead(parcel, REQUEST_UPDATES).recycle()
            source.task.setResult(null)
        } catch (e: Exception) {
            updates.remove(bridge.holder.listenerKey)
            source.task.setException(e)
        }
    }

    fun removeUpdates(handle: ListenerHandle) {
        // An unknown or already removed handle returns without calling the service, so a second
        // remove does nothing.
        val bridge = updates.remove(handle) ?: return
        val parcel = service.obtainData()
        parcel.writeStrongBinder(bridge)
        service.transactAndRead(parcel, REMOVE_UPDATES).recycle()
    }

    companion object {
        const val REQUEST_UPDATES = 88
        const val REMOVE_UPDATES = 89
    }
}
