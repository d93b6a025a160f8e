package bridges

import android.location.Location
import android.os.Binder
import android.os.Parcel
import androidx.emoji2.text.ListenerHolder
import tasks.TaskSource

/**
 * The binder the location service calls with each update of a request; the update goes to the
 * holder's listener.
 */
class CallbackBridge(@JvmField val holder: ListenerHolder, source: TaskSource, kind: Int, removed: Boolean) : Binder() {

    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        data.readException()
        holder.listener(data.readTypedObject(Location.CREATOR)!!)
        return true
    }
}
