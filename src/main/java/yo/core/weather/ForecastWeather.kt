package yo.core.weather

import yo.core.location.Location

/**
 * The forecast for [location], as last loaded: intervals in time order.
 */
class ForecastWeather(private val location: Location) {
    val intervals = ArrayList<ForecastInterval>()
    var updateTime: Long = 0

    fun createRequest(): WeatherRequest = WeatherRequest(location, "forecast")
}

class ForecastInterval(val start: Long, val temperature: Float, val description: String?)
