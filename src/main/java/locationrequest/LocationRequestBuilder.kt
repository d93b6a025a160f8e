/*
 * Keeps the settings of a location request in fields and setters. Each build() writes all of them
 * under fixed string keys into a new Bundle.
 */
package locationrequest

import android.os.Bundle

/** Builds a location update request; build() gives it as a Bundle. */
class LocationRequestBuilder(private val priority: Int, private val interval: Long) {

    /**
     * -1 marks minUpdateInterval and maxUpdateAge as unset, and build() writes -1 unless a setter
     * has replaced it.
     */
    private var minUpdateInterval = -1L
    private var granularity = 0
    private var maxUpdateAge = -1L

    @JvmField
    var durationMillis = Long.MAX_VALUE
    @JvmField
    var bypass = false
    @JvmField
    var throttleBehavior = 0
    @JvmField
    var waitForAccurate = false
    @JvmField
    var impersonation: String? = null

    /**
     * Each setter returns the builder through apply, so calls chain, for example
     * setGranularity(2).setMaxUpdateAge(0).build().
     */
    fun setMinUpdateInterval(millis: Long) = apply { minUpdateInterval = millis }

    fun setGranularity(granularity: Int) = apply { this.granularity = granularity }

    fun setMaxUpdateAge(millis: Long) = apply { maxUpdateAge = millis }

    fun build(): Bundle {
        val request = Bundle()
        request.putInt("priority", priority)
        request.putLong("interval", interval)
        request.putLong("minUpdateInterval", minUpdateInterval)
        request.putInt("granularity", granularity)
        request.putLong("maxUpdateAge", maxUpdateAge)
        request.putLong("duration", durationMillis)
        request.putBoolean("bypass", bypass)
        request.putInt("throttleBehavior", throttleBehavior)
        request.putBoolean("waitForAccurate", waitForAccurate)
        request.putString("impersonation", impersonation)
        return request
    }
}
