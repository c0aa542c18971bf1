package yo.core.weather

/**
 * Where weather loads go: the base URL of the weather server, from the system property "yo.weather.url", by
 * default the replacement server on this machine.
 */
object WeatherServerConfig {
    var url: String = System.getProperty("yo.weather.url") ?: "http://127.0.0.1:8095"
}
