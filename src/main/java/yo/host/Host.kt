package yo.host

import android.os.Handler
import android.os.Looper

/**
 * The app host: what the app's parts reach through it.
 */
object Host {
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Queues [block] on the main thread; the result is whether it was queued.
     */
    fun runOnMainThread(block: () -> Unit): Any? {
        return mainHandler.post(block)
    }
}
