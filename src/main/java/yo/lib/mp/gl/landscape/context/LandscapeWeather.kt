package yo.lib.mp.gl.landscape.context

/** The weather at the landscape's location: temperature in °C (NaN: unknown) and precipitation. */
class LandscapeWeather(
    val temperature: Float = Float.NaN,
    /** "no", "rain" or "snow". */
    val precipitation: String = NO_PRECIPITATION,
) {
    /** Fine weather: nothing falls from the sky. */
    fun isFine(): Boolean = precipitation == NO_PRECIPITATION

    companion object {
        const val NO_PRECIPITATION = "no"
    }
}
