/*
 * WorkManager worker that reloads the current weather and the forecast for one location. startWork
 * calls prepare, where a subclass may set the location, then builds a future. Its completer is
 * stored and checkWeather runs on the main thread, which starts a composite of two loads and
 * reports success when they finish. Once the future completes in any way, unfinished loads are
 * cancelled on the main thread and the future goes to attachFuture.
 */
package yo.notification

import android.content.Context
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.google.common.util.concurrent.ListenableFuture
import rs.core.event.EventListener
import rs.core.log
import rs.core.task.CompositeTask
import yo.core.location.Location
import yo.core.weather.WeatherLoadTask
import yo.host.Host
import yo.host.worker.WorkerThreads

abstract class AbstractWeatherUpdateWorker(
    private val myLogTag: String,
    appContext: Context,
    workerParams: WorkerParameters,
) : ListenableWorker(appContext, workerParams) {

    /**
     * Set in resolveWork on the main thread just before checkWeather reads it.
     */
    private lateinit var myCompleter: CallbackToFutureAdapter.Completer<ListenableWorker.Result>
    /**
     * Non-null only while loads are in flight; checkWeather asserts it starts null.
     */
    private var weatherTasks: CompositeTask? = null

    protected abstract fun attachFuture(future: ListenableFuture<ListenableWorker.Result>)
    protected abstract fun prepare()
    private var location: Location? = null

    protected open fun needsLocation() : Boolean{
        return true
    }

    protected fun setLocation(value: Location?){
        this.location = value
    }


    override fun startWork(): ListenableFuture<ListenableWorker.Result> {
        prepare()
        // When the input has no reason, "Unknown" is logged.
        val reason = inputData.getString("reason") ?: "Unknown"
        log(myLogTag, "startWork: reason=$reason")
        // getFuture runs the lambda immediately, and the value resolveWork returns serves only as
        // the future's debug tag.
        val future = CallbackToFutureAdapter.getFuture<ListenableWorker.Result> { completer -> resolveWork(this, completer) }
        future.addListener(
            { restartWork(this, future) }, WorkerThreads.executor())
        return future
    }


    private fun checkWeather() {
        rs.lib.DebugLog.log(myLogTag, "checkWeather")
        rs.core.android.AssertUtil.assertNull(weatherTasks, "Ouch!")
        if (!needsLocation()){
            // A worker that needs no location ends as cancelled and loads nothing.
            myCompleter.setCancelled()
            return
            }
        rs.core.android.AssertUtil.assertNotNull(location, "Location null")
        val location = location ?: return
        val weatherInfo = location.weather
        val currentWeather = weatherInfo.current
        val forecast = weatherInfo.forecast
        val tasks = CompositeTask()
        // Both requests are marked non-manual before being added to the composite.
        tasks.add(WeatherLoadTask(currentWeather.createRequest().apply { setManual(false) }), false, "successive")
        tasks.add(WeatherLoadTask(forecast.createRequest().apply { setManual(false) }), false, "successive")
        weatherTasks = tasks
        // Success is reported when the composite finishes.
        tasks.onFinishSignal.add(EventListener {
            myCompleter.set(ListenableWorker.Result.success())
        })
        tasks.start()
    }


    companion object  {
        private fun resolveWork(worker: AbstractWeatherUpdateWorker, completer: CallbackToFutureAdapter.Completer<ListenableWorker.Result>): Any? {
            return Host.runOnMainThread {
                worker.myCompleter = completer
                worker.checkWeather()
            }
        }

        private fun restartWork(worker: AbstractWeatherUpdateWorker, future: ListenableFuture<ListenableWorker.Result>) {
            // The tasks are set on the main thread, after checkWeather queued there, so they are
            // read and cancelled there too.
            Host.runOnMainThread {
                val weatherTasks = worker.weatherTasks
                if (weatherTasks != null && !weatherTasks.isFinished) {
                    // Listeners are removed before cancelling, so the cancel cannot reach the
                    // completer of an already finished future.
                    weatherTasks.onFinishSignal.removeAll()
                    weatherTasks.cancel()
                    worker.weatherTasks = null
                }
            }
            // This runs on the executor straight away, without waiting for the main-thread
            // cleanup.
            worker.attachFuture(future)
        }


    }

}
