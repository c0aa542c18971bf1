package yo.notification

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.google.common.util.concurrent.ListenableFuture
import rs.core.log
import yo.core.location.Location

/**
 * The periodic work that refreshes the weather of the location shown in the weather notification. Its input data
 * names the location ("locationId", "latitude", "longitude"); work without a location has nothing to load.
 */
class WeatherUpdateWorker(appContext: Context, workerParams: WorkerParameters) :
    AbstractWeatherUpdateWorker(LOG_TAG, appContext, workerParams) {

    var location: Location? = null
        private set

    override fun prepare() {
        val id = inputData.getString("locationId") ?: return
        val latitude = inputData.getString("latitude")?.toDoubleOrNull() ?: return
        val longitude = inputData.getString("longitude")?.toDoubleOrNull() ?: return
        location = Location(id, latitude, longitude)
        setLocation(location)
    }

    override fun needsLocation(): Boolean = location != null

    override fun attachFuture(future: ListenableFuture<ListenableWorker.Result>) {
        log(LOG_TAG, "attachFuture: cancelled=${future.isCancelled}, location=${location?.id}")
    }

    companion object {
        const val LOG_TAG = "WeatherUpdateWorker"
    }
}
