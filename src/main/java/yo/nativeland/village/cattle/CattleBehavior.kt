package yo.nativeland.village.cattle

import kotlin.random.Random

/** Shared timing of the cattle's idle behaviour. */
object CattleBehavior {
    /** A pause between two idle acts: 2 to 6 seconds, in milliseconds. */
    fun randomWaitDuration(): Long = Random.nextLong(2000L, 6000L)
}
