/*
 * Runs LocationClientImpl and TelemetryClientImpl against stub Play services binders under
 * Robolectric. The location stub answers every call from LocationManager's last known location, so
 * simulateLocation decides whether a fix exists. Task results are awaited with a 1 s timeout, so a
 * task that never completes fails instead of hanging.
 */
package location

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.IBinder
import android.os.Looper
import com.google.android.gms.common.internal.TelemetryData
import com.google.android.gms.common.internal.TelemetryServiceBinder
import com.google.android.gms.location.CurrentLocationRequest
import com.google.android.gms.location.LocationServiceBinder
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import locationrequest.LocationFeatures
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tasks.await
import telemetry.TelemetryClientImpl

@RunWith(RobolectricTestRunner::class)
class LocationTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * Positional: max update age 60 s, granularity 0, priority 100, the given duration, no bypass,
     * the given throttle behaviour, no impersonation.
     */
    private fun request(duration: Long = 5000, throttle: Int = 0) = CurrentLocationRequest(60_000, 0, 100, duration, false, throttle, null)

    private fun service(vararg features: String) = LocationServiceBinder(context, features.toList())

    private fun client(service: LocationServiceBinder) = LocationClientImpl(service, service.features)

    @Test
    fun currentLocationComesFromEachServiceLevel() {
        val fix = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 31.2
            longitude = 121.5
        }
        shadowOf(context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(fix)

        // Each feature list leads the client down a different request path; the empty list
        // advertises no features at all.
        for (features in listOf(arrayOf(LocationFeatures.currentLocationV2), arrayOf(LocationFeatures.currentLocationV1), arrayOf())) {
            val service = service(*features)
            val task = client(service).getCurrentLocation(request())
            shadowOf(Looper.getMainLooper()).idle()
            val location = runBlocking { withTimeout(1000) { task.await() } } as Location
            assertEquals(31.2, location.latitude, 1e-9)
            assertEquals(121.5, location.longitude, 1e-9)
            // Only the stub's call 88 registers listeners, so an empty set means any listener the
            // client added was removed again.
            assertTrue(service.listeners.isEmpty())
        }
    }

    @Test
    fun updateRequestFailsWithoutAFix() {
        // With no simulated location and no features, the task must end with
        // IllegalStateException, which the stub's call 88 writes when it has nothing to send.
        val task = client(service()).getCurrentLocation(request())
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(task.exception() is IllegalStateException)
    }

    @Test
    fun badDurationOrThrottleIsRefusedBeforeSending() {
        // Every IBinder call is delegated except transact, which throws. The checks for duration 0
        // and throttle 3 must therefore fail before anything is sent.
        val service = object : IBinder by service() {
            override fun transact(code: Int, data: android.os.Parcel, reply: android.os.Parcel?, flags: Int): Boolean = throw AssertionError("sent")
        }
        val client = LocationClientImpl(service, emptyList())
        assertThrows(IllegalArgumentException::class.java) { client.getCurrentLocation(request(duration = 0)) }
        assertThrows(IllegalArgumentException::class.java) { client.getCurrentLocation(request(throttle = 3)) }
    }

    @Test
    fun telemetryIsSentOneWay() {
        val service = TelemetryServiceBinder()
        val client = TelemetryClientImpl(service)
        val task = client.log(TelemetryData(3, listOf("call")))
        // A null payload still makes a call, and the service logs it as a null entry.
        client.log(null)

        assertNull(runBlocking { withTimeout(1000) { task.await() } })
        assertEquals(3, service.logged[0]!!.a)
        assertEquals(listOf("call"), service.logged[0]!!.b)
        assertNull(service.logged[1])
        // lastFlags holds the last call's flags, so this shows the null call was one-way too.
        assertEquals(IBinder.FLAG_ONEWAY, service.lastFlags)
    }
}
