/*
 * A load runs in three stages: the start builds the query URL, a daemon thread reads the response,
 * and the outcome is posted back to the main looper. There the text either updates the location's
 * current or forecast weather before the task is done, or the failure becomes an error finish. The
 * weather objects are written only from that posted block.
 */
package yo.core.weather

import android.os.Handler
import android.os.Looper
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.float
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.contentOrNull
import rs.core.RsError
import rs.core.task.Task
import rs.core.time.TimeUtil
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

/**
 * Loads the weather that [request] asks for from the weather server ([WeatherServerConfig.url]) on a background
 * thread, then, on the main thread, puts the values into the location's weather and finishes.
 */
class WeatherLoadTask(val request: WeatherRequest) : Task() {
    override fun doStart() {
        val location = request.location
        // The kind is the path segment, as in "/current?lat=55.7&lon=37.6&manual=false".
        val url = URL(
            "${WeatherServerConfig.url}/${request.kind}?lat=${location.latitude}&lon=${location.longitude}" +
                "&manual=${request.isManual()}"
        )
        thread(name = "weather-load", isDaemon = true) {
            // Any exception from the read, including the non-200 error, is captured here rather
            // than escaping the thread.
            val result = runCatching { read(url) }
            Handler(Looper.getMainLooper()).post {
                // A task already finished by the time the result arrives ignores it.
                if (isFinished) return@post
                result.fold(
                    onSuccess = { text ->
                        apply(text)
                        done()
                    },
                    onFailure = { errorFinish(RsError("loadError", it.message)) },
                )
            }
        }
    }

    private fun read(url: URL): String {
        val connection = url.openConnection() as HttpURLConnection
        try {
            // A status such as 404 throws with the message "HTTP 404", which becomes the error's
            // message.
            if (connection.responseCode != 200) error("HTTP ${connection.responseCode}")
            return connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            // Runs whether the read succeeds or throws.
            connection.disconnect()
        }
    }

    private fun apply(text: String) {
        val json = Json.parseToJsonElement(text).jsonObject
        val weather = request.location.weather
        val now = TimeUtil.currentTimeMillis()
        // Any kind other than "current" is read as a forecast.
        if (request.kind == "current") {
            // A missing temperature throws; a missing or null description leaves null.
            weather.current.temperature = json.getValue("temperature").jsonPrimitive.float
            weather.current.description = json["description"]?.jsonPrimitive?.contentOrNull
            weather.current.updateTime = now
        } else {
            // The new intervals replace the old ones rather than adding to them.
            weather.forecast.intervals.clear()
            for (item in json.getValue("intervals").jsonArray) {
                val o = item.jsonObject
                weather.forecast.intervals.add(
                    ForecastInterval(
                        o.getValue("start").jsonPrimitive.long,
                        o.getValue("temperature").jsonPrimitive.float,
                        o["description"]?.jsonPrimitive?.contentOrNull,
                    )
                )
            }
            // Stamped only after every interval has been added.
            weather.forecast.updateTime = now
        }
    }
}
