package location

import android.location.Location
import remote.ListenerHandle
import tasks.TaskSource

/** Turns location updates into one fix: the first completes source and removes the updates. */
class LocationRelay(private val client: LocationClientImpl, private val source: TaskSource) : (Location) -> Unit {

    override fun invoke(location: Location) {
        source.task.setResult(location)
        client.removeUpdates(ListenerHandle(this))
    }
}
