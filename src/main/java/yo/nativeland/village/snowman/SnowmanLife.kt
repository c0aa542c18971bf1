/*
 * One pass of the snowman's idle life. After a random pause, track 2 plays either the bucket
 * animation or a head turn to the right and back to the left. Finishing the script puts the tracks
 * back to idle.
 */
package yo.nativeland.village.snowman

import kotlin.random.Random
import rs.core.random.RandomUtil
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.lib.mp.gl.landscape.arena.command.PlayCommand

class SnowmanLife : ScriptArenaActor("snowman_life") {
    override fun doLoop() {
        // The pause is 10 to 40 s; for example, 25.0 gives 25,000 ms.
        val r = RandomUtil.range(10f, 40f)
        addWait((1000 * r).toLong())
        // once the cycle is done, start it over
        enqueueCallback {
            // If the script has finished by this point, the actor's updateScript decides whether
            // to start a fresh one.
            if (isComplete()) {
                restart()
            }
        }
        val r2 = Random.nextFloat()
        // About 30% of passes play the bucket animation, and the rest turn the head.
        if (r2 < 0.3f) {
            addCommand(PlayCommand(2, "bucket"))
        } else {
            addCommand(PlayCommand(2, "head/to_right"))
            addWait((1000 * RandomUtil.range(1f, 6f)).toLong())
            addCommand(PlayCommand(2, "head/to_left"))
        }
    }

    /** The script has run to its end. */
    private fun isComplete(): Boolean = isFinished

    /** Starts the snowman's life anew. */
    private fun restart() {
        (arenaActor as SnowmanActor).updateScript()
    }

    override fun doFinish() {
        // Resets track 2 to a looping idle as well as the main idle.
        arenaActor.setAnimation(2, "idle", true)
        arenaActor.setAnimation("idle")
    }
}
