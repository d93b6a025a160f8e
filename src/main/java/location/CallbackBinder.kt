package location

import android.location.Location
import android.os.Binder
import android.os.Parcel
import tasks.TaskSource

/** The binder the location service answers a current-location call on: completes source with the location or the failure sent. */
class CallbackBinder(kind: Int, private val source: TaskSource) : Binder() {

    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        try {
            data.readException()
            source.task.setResult(data.readTypedObject(Location.CREATOR))
        } catch (e: Exception) {
            source.task.setException(e)
        }
        return true
    }
}
