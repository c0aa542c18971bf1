package rs.core.time

import rs.core.Clock

/** Reads the virtual [Clock]. */
object Time {
    @JvmStatic
    fun currentMillis(): Long = Clock.now()
}
