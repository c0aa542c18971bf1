package rs.lib.mp.script

/**
 * Finishes [delayMs] milliseconds after it starts, counted by its ticks. Cancelling it still
 * tells [onFinishSignal], with [isCancelled] set.
 */
open class TimerScript(private val delayMs: Long) : ScriptRunnable() {

    private var elapsed = 0L

    override fun doStart() {
        elapsed = 0
        if (delayMs <= 0) finish()
    }

    override fun onTick(dt: Long) {
        elapsed += dt
        if (elapsed >= delayMs) finish()
    }
}

/** The same role as [TimerScript]. */
typealias DelayScript = TimerScript

/** The same role as [TimerScript]. */
typealias DelayedScript = TimerScript
