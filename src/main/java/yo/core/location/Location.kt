package yo.core.location

/**
 * A place on the Earth and its weather.
 */
class Location(
    val id: String,
    val latitude: Double,
    val longitude: Double,
) {
    val weather = LocationWeather(this)
}
