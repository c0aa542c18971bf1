package rs.core

/**
 * The one virtual clock. It starts at the wall time when first read (or where the host sets it)
 * and moves only when the main ticker ticks. Every time-speed factor is 1.
 */
object Clock {

    private var timeMs: Long = System.currentTimeMillis()

    fun now(): Long = timeMs

    fun currentTimeMillis(): Long = timeMs

    /** Sets the clock (the start or a test chooses the moment). */
    fun setTime(ms: Long) {
        timeMs = ms
    }

    /** Moves the clock on; called by the main ticker. */
    fun advance(dtMs: Long) {
        timeMs += dtMs
    }

    @get:JvmName("speed")
    val speed: Float get() = 1f

    fun getSpeed(): Float = 1f
}
