package rs.core.time

import rs.core.Clock
import rs.core.event.TypedSignal
import rs.core.thread.ThreadController

/**
 * Sends time steps (milliseconds) to its listeners. The host advances the [main] ticker; each
 * main tick moves the virtual [Clock] on, then runs the work posted to the main
 * [ThreadController], then tells the listeners.
 */
class Ticker {

    /** Time steps, in milliseconds. */
    val onTick = TypedSignal<Long>()

    /** The same signal as [onTick]. */
    val ticked: TypedSignal<Long> get() = onTick

    fun tick(dtMs: Long) {
        if (this === main) {
            Clock.advance(dtMs)
            ThreadController.main.runPending()
        }
        onTick.dispatch(dtMs)
    }

    companion object {
        /** The one ticker that the host advances. */
        @JvmStatic
        val main = Ticker()
    }
}
