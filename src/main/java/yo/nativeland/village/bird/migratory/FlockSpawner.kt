/*
 * Sends migratory flocks across the village sky at a rate set by season and local climate.
 * doAttach logs the chance, may launch one flock at a random X when a draw falls below flyChance,
 * arms the countdown and hooks tick to the ticker. tick re-arms when time runs out and launches a
 * flock from the edge unless the context lock is held. In winter, doAttach does not arm the timer.
 */
package yo.nativeland.village.bird.migratory

import kotlin.random.Random
import rs.core.CoreEnv
import rs.core.MathUtil
import rs.core.logMessage
import yo.core.location.climate.Climate
import yo.lib.mp.gl.landscape.arena.ArenaActorState
import yo.lib.mp.gl.landscape.core.LandscapePart
import yo.nativeland.village.VillageLandscape

class FlockSpawner : LandscapePart() {
    private var nextFlyTimeMs = 0L

    private val isNotWinter: Boolean
        get() = this.season != "winter"

    private val season: String
        get() {
            return this.landscape.context.moment.getSeasonId()
        }

    private val climate: Climate?
        get() = this.landscape.context.getLocation().getInfo().getClimate()

    private fun resetTimer() {
        if (this.flyChance.isNaN()) {
            this.nextFlyTimeMs = (600000L / CoreEnv.timeSpeed).toLong()
            return
        }

        // Rarer flights mean longer waits. At timeSpeed 1, a chance of 0.45 gives up to 1.5 / 0.45
        // ≈ 3.3 min (200000 ms), and a chance of 0.01 gives up to 150 min.
        this.nextFlyTimeMs = (Random.nextFloat() * (1.5f / this.flyChance) * 60000L / CoreEnv.timeSpeed).toLong()
        logMessage("migratory birds, flyThroughTimer=${this.nextFlyTimeMs}")
    }

    private fun tick(dt: Long) {
        if (this.nextFlyTimeMs == 0L) return

        this.nextFlyTimeMs -= dt
        if (this.nextFlyTimeMs <= 0) {
            this.nextFlyTimeMs = 0
            this.resetTimer()
            // Only the lock is checked here; season and chance affect only the delay.
            if (!this.isFlyAllowed) return

            Flock(this).runScriptLoaded(FlockSession())
        }
    }


    override fun doDetach() {
        this.stage.getRenderer().ticker.ticked.remove(this::tick)
    }

    val isFlyAllowed: Boolean
        get() = !this.context.lock.isLocked()

    val villageLandscape: ArenaActorState
        get() = (this.landscape as VillageLandscape).arena

    val flyChance: Float
        get() {
            // Uses the second value of the climate sample. A missing climate or a NaN sample falls
            // back to 0.01.
            var cValue = this.climate?.sampleAt(this.gameTime)?.second ?: Float.NaN
            if (java.lang.Float.isNaN(cValue)) return .01f

            // For example, autumn with a sample of 0.5 gives 0.1 + 0.35 = 0.45. Winter and
            // unlisted seasons give NaN, which resetTimer turns into a fixed 10 minutes at
            // timeSpeed 1 and which skips the immediate launch in doAttach.
            return when (this.season) {
                "spring" -> {
                    cValue = MathUtil.curve(cValue)
                    .1f + .7f * cValue
                }

                "naked" -> {
                    // The naked season inverts the sample, so a low climate value gives a high
                    // chance.
                    cValue = (1 - cValue)
                    .1f + .7f * cValue
                }

                "autumn" -> .1f + .7f * cValue

                "summer" -> {
                    .1f
                }

                else -> Float.NaN
            }
        }

    val gameTime: Long
        get() = this.context.moment.timeMs

    override fun doAttach() {
        logMessage("Migratory birds.launch(), chance=" + this.flyChance)
        if (!CoreEnv.isAppSleptOrBusy.value && !CoreEnv.isLiteMode && !CoreEnv.isWeb && this.isNotWinter) {
            this.resetTimer()
            if (this.isFlyAllowed && !this.flyChance.isNaN()) {
                val random = Random.nextFloat()
                if (random < this.flyChance) {
                    val flock = Flock(this)
                    val flySession = FlockSession()
                    flySession.setRequestedX(flock.getWorldXRange().random())
                    flock.runScriptLoaded(flySession)
                }
            }
        }
        this.stage.getRenderer().ticker.ticked.add(this::tick)
    }
}
