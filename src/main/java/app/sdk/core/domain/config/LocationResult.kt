package app.sdk.core.domain.config

/** A location fix; time is 0 when there is none. */
data class LocationResult(
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val accuracy: Float = 0f,
    val time: Long = 0L,
    val provider: String = ""
) {
    /** A fix that was taken, within the earth's coordinates, and not the null island (0, 0). */
    fun isValid() = time > 0 && latitude in -90.0..90.0 && longitude in -180.0..180.0 &&
        !(latitude == 0.0 && longitude == 0.0)
}
