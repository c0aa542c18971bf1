package yo.host.worker

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * The background thread that the app's workers use for their completion steps.
 */
object WorkerThreads {
    private val executor: Executor by lazy {
        Executors.newSingleThreadExecutor { r -> Thread(r, "worker").apply { isDaemon = true } }
    }

    fun executor(): Executor = executor
}
