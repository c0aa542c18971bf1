package rs.core.thread

/**
 * The engine's one thread. Work posted or queued here runs on the next tick of the main ticker,
 * in the order it came; work posted while the queue runs waits for the tick after.
 */
class ThreadController {

    private val queue = ArrayList<() -> Unit>()

    fun post(work: () -> Unit) {
        queue.add(work)
    }

    /** The same as [post]. */
    fun queue(work: () -> Unit) = post(work)

    /** The engine has one thread, so every caller is on it. */
    fun checkThread() {}

    /** The number of jobs waiting for the next tick. */
    val pendingCount: Int get() = queue.size

    /** Runs what was waiting when the call began. */
    fun runPending() {
        if (queue.isEmpty()) return
        val jobs = queue.toList()
        queue.clear()
        jobs.forEach { it() }
    }

    companion object {
        @JvmStatic
        val main = ThreadController()
    }
}
