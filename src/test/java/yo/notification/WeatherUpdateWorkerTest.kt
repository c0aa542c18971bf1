/*
 * Runs WeatherUpdateWorker under Robolectric through WorkManager's test builder, passing its
 * inputs as work data. Given a reason and a location, it loads weather from a local WeatherServer
 * and must succeed with the values served. Given a reason only, it must cancel.
 */
package yo.notification

import android.os.Looper
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.workDataOf
import com.google.common.util.concurrent.ListenableFuture
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.weather.WeatherServer
import yo.core.weather.WeatherServerConfig

@RunWith(RobolectricTestRunner::class)
class WeatherUpdateWorkerTest {
    private fun worker(vararg input: Pair<String, String>) =
        TestListenableWorkerBuilder<WeatherUpdateWorker>(RuntimeEnvironment.getApplication(), workDataOf(*input)).build()

    /**
     * Polls for up to ten seconds. Each round idles the main looper, because Robolectric runs
     * posted main-thread work only when the looper is idled. The check fails the test on timeout.
     */
    private fun awaitDone(future: ListenableFuture<*>) {
        val end = System.currentTimeMillis() + 10_000
        while (!future.isDone) {
            check(System.currentTimeMillis() < end) { "work did not finish" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    @Test
    fun loadsWeatherFromServer() {
        val server = WeatherServer.start(0)
        try {
            WeatherServerConfig.url = "http://127.0.0.1:${server.port}"
            val worker = worker("reason" to "test", "locationId" to "kyiv", "latitude" to "50.0", "longitude" to "30.5")
            val future = worker.startWork()
            // The finally block stops the server even when a wait or an assert fails.
            awaitDone(future)

            assertTrue(future.get() is ListenableWorker.Result.Success)
            val weather = worker.location!!.weather
            assertEquals(0f, weather.current.temperature)
            assertEquals("clear", weather.current.description)
            // These are the values the test expects from the local server for this location: 0
            // degrees, "clear" and eight forecast intervals.
            assertEquals(8, weather.forecast.intervals.size)
        } finally {
            server.stop()
        }
    }

    @Test
    fun cancelsWhenNoLocationIsNeeded() {
        val future = worker("reason" to "test").startWork()
        awaitDone(future)
        assertTrue(future.isCancelled)
    }
}
