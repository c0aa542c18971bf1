package yo.core.weather

import yo.core.location.Location

/**
 * One load of [kind] weather ("current" or "forecast") for [location]. A manual request is one the user asked for.
 */
class WeatherRequest(
    val location: Location,
    val kind: String,
) {
    private var manual = false

    fun isManual(): Boolean = manual

    fun setManual(value: Boolean) {
        manual = value
    }
}
