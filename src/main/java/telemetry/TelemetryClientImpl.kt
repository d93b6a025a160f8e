/*
 * log sends telemetry data through a HandlerDispatcher call that completes a new TaskSource and
 * returns its task. getService wraps the binder with the service's interface descriptor.
 */
package telemetry

import android.os.IBinder
import app.web.HandlerDispatcher
import com.google.android.gms.common.internal.TelemetryData
import tasks.TaskImpl
import tasks.TaskSource

/** Client of Google Play services' telemetry service, over its binder. */
class TelemetryClientImpl(private val remote: IBinder) {

    /**
     * Each call builds a new wrapper around the same binder.
     */
    fun getService(): Any = TelemetryService(remote)

    fun log(data: TelemetryData?): TaskImpl {
        val source = TaskSource()
        HandlerDispatcher(11, data).accept(this, source)
        return source.task
    }
}

class TelemetryService(@JvmField val remote: IBinder) {

    @JvmField
    val descriptor = "com.google.android.gms.common.internal.service.IClientTelemetryService"
}
