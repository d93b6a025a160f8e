package locationrequest

/** Features a location service may advertise, one for each current-location call. */
object LocationFeatures {

    const val currentLocationV1 = "get_current_location_v1"

    const val currentLocationV2 = "get_current_location_v2"
}
