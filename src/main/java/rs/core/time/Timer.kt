package rs.core.time

import rs.core.event.TypedSignal

/**
 * Ticks every [delay] milliseconds of virtual time (counted by the main [Ticker]) between
 * [start] and [stop]. A new delay takes effect from the next period.
 */
class Timer(private var delay: Long) {

    val onTick = TypedSignal<Timer>()

    private var tag: String? = null

    private var elapsed = 0L

    var isRunning = false
        private set

    private val tickListener = { dt: Long -> onClockTick(dt) }

    fun setTag(tag: String?) {
        this.tag = tag
    }

    fun getTag(): String? = tag

    fun setDelay(delay: Long) {
        this.delay = delay
    }

    fun getDelay(): Long = delay

    fun start() {
        if (isRunning) return
        isRunning = true
        elapsed = 0
        Ticker.main.onTick.add(tickListener)
    }

    fun stop() {
        if (!isRunning) return
        isRunning = false
        Ticker.main.onTick.remove(tickListener)
    }

    private fun onClockTick(dt: Long) {
        elapsed += dt
        if (elapsed < delay) return
        elapsed = 0
        onTick.dispatch(this)
    }
}
