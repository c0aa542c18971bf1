package yo.core.location

import yo.core.weather.CurrentWeather
import yo.core.weather.ForecastWeather

/**
 * The weather of a [Location]: what it is now and what is forecast.
 */
class LocationWeather(location: Location) {
    val current = CurrentWeather(location)
    val forecast = ForecastWeather(location)
}
