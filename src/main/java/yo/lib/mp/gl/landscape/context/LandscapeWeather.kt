package yo.lib.mp.gl.landscape.context

/**
 * The weather at the landscape's location: temperature in °C (NaN: unknown), precipitation, and
 * the wind's speed in m/s (signed by its direction along x).
 */
class LandscapeWeather(
    val temperature: Float = Float.NaN,
    /** "no", "rain" or "snow". */
    val precipitation: String = NO_PRECIPITATION,
    val windSpeed: Float = 0f,
) {
    /** Fine weather: nothing falls from the sky. */
    fun isFine(): Boolean = precipitation == NO_PRECIPITATION

    companion object {
        const val NO_PRECIPITATION = "no"
    }
}
