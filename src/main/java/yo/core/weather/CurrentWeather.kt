package yo.core.weather

import yo.core.location.Location

/**
 * The weather now at [location], as last loaded; [updateTime] is 0 until a load succeeded.
 */
class CurrentWeather(private val location: Location) {
    var temperature: Float = Float.NaN
    var description: String? = null
    var updateTime: Long = 0

    fun createRequest(): WeatherRequest = WeatherRequest(location, "current")
}
