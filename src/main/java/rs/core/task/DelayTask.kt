/*
 * Adds main ticker steps from each start and finishes once they reach delayMs; the listener is
 * removed on any finish, cancel included.
 */
package rs.core.task

import rs.core.time.Ticker

/** Finishes [delayMs] milliseconds of virtual time after it starts. */
open class DelayTask(private val delayMs: Long) : Task() {

    private var elapsed = 0L

    /**
     * Even with delayMs 0 it finishes only on the next tick.
     */
    private val onTick = { dt: Long ->
        elapsed += dt
        if (elapsed >= delayMs) done()
    }

    override fun doStart() {
        elapsed = 0
        Ticker.main.onTick.add(onTick)
    }

    override fun doFinish(e: TaskEvent) {
        Ticker.main.onTick.remove(onTick)
    }
}
