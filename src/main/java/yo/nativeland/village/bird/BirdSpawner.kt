/*
 * Sends single birds through the village arena at random intervals. doAttach may launch one bird
 * at once at a random X, arms the countdown and hooks tick to the renderer ticker. tick subtracts
 * each frame's dt and, when time runs out, re-arms and launches a weighted-random bird unless the
 * context lock is held.
 */
package yo.nativeland.village.bird

import kotlin.random.Random
import rs.core.CoreEnv
import rs.core.random.RandomUtil
import yo.lib.mp.gl.landscape.arena.ArenaActorState
import yo.lib.mp.gl.landscape.core.LandscapePart
import yo.nativeland.village.VillageLandscape

class BirdSpawner : LandscapePart() {
    private var nextFlyTimeMs = 0L

    private fun isSpawnAllowed(): Boolean = true

    private val season: String
        get() = this.landscape.context.moment.getSeasonId()

    private fun resetTimer() {
        if (this.rateFactor.isNaN()) {
            nextFlyTimeMs = (60000L / CoreEnv.timeSpeed).toLong()
            return
        }

        // With rateFactor 1 and timeSpeed 1, the delay is uniform in 0 to 30000 ms. A result below
        // 1 ms truncates to 0, which tick treats as idle.
        nextFlyTimeMs = (Random.nextFloat() * (30f / this.rateFactor) * 1000L / CoreEnv.timeSpeed).toLong()
    }

    private fun tick(dt: Long) {
        if (nextFlyTimeMs == 0L) return
        nextFlyTimeMs -= dt
        if (nextFlyTimeMs <= 0) {
            nextFlyTimeMs = 0
            // Re-arming happens before the busy check, so a flight skipped under the lock waits a
            // full new interval.
            this.resetTimer()
            if (!this.isNotBusy) return

            this.pickRandomBird().runScriptLoaded(BirdFlySession())
        }
    }

    override fun doDetach() {
        this.stage.getRenderer().ticker.ticked.remove(this::tick)
    }

    fun createBird(id: String) = Bird(this, id)

    val isNotBusy: Boolean
        get() = !this.context.lock.isLocked()

    val villageLandscape: ArenaActorState
        get() = (this.landscape as VillageLandscape).arena

    val rateFactor: Float
        get() = 1f

    fun pickRandomBird(): Bird {
        val vector = mutableListOf(
            .1f to "crow",
            .1f to "magpie",
            .1f to "pigeon",
            .4f to "sparrow",
            .2f to "nuthatch",
            .2f to "tit"
        )

        // Weights are relative. Outside winter they sum to 1.1, so sparrow wins about 36%. In
        // winter, bullfinch adds 0.5 and takes about 31%.
        if (this.season == "winter") vector.add(.5f to "bullfinch")
        return this.createBird(RandomUtil.pickWeighted(*vector.toTypedArray()))
    }

    override fun doAttach() {
        if (!CoreEnv.isAppSleptOrBusy.value && !CoreEnv.isLiteMode && !CoreEnv.isWeb && isSpawnAllowed()) {
            this.resetTimer()

            if (this.isNotBusy && !this.rateFactor.isNaN()) {
                val random = Random.nextFloat()

                if (random < this.rateFactor) {
                    val bird = this.pickRandomBird()

                    val session = BirdFlySession()
                    session.setRequestedX(bird.getWorldXRange().random())

                    bird.runScriptLoaded(session)
                }
            }
        }
        // This subscription happens even when the checks above fail. In that case the timer stays
        // 0 and tick does nothing.
        this.stage.getRenderer().ticker.ticked.add(this::tick)
    }
}
