/*
 * A landscape part that spawns dragonflies on a countdown driven by the renderer ticker. Each
 * expiry rearms the timer and, during warm daytime, adds a Dragonfly to the container with a
 * DragonflyFlight script. doDetach unhooks the tick.
 */
package yo.nativeland.village.dragonfly

import kotlin.random.Random
import rs.core.RsEnv
import rs.lib.mp.sound.Sound
import rs.lib.mp.sound.SoundPool
import yo.lib.mp.gl.landscape.core.LandscapePart
import yo.nativeland.village.VillageArena
import yo.nativeland.village.VillageConditions
import yo.nativeland.village.VillageLandscape

class DragonflyPart : LandscapePart() {
    companion object {

    }

    private var remainingTime = 0L
    private val sound by lazy { createSound() }

    private val isWarmDaytime get() = VillageConditions.isWarmDaytime(context)
    private val isWarmSeason get() = VillageConditions.isWarmSeason(context)

    private fun resetTimer() {
        // Draws a wait below 4 * 60000 = 240000.
        remainingTime = (Random.nextFloat() * 4 * 60000).toLong()
    }

    private fun createSound(): Sound {
        val village = landscape as VillageLandscape
        return SoundPool.create("village/dragonfly")
    }

    private fun tick(elapsed: Long) {
        // A zero timer is idle. Only doAttach starts it, and only outside static, test and
        // server modes when isWarmSeason holds.
        if (remainingTime != 0L) {
            remainingTime -= elapsed
            if (remainingTime <= 0L) {
                remainingTime = 0L
                resetTimer()
                // The timer is rearmed before this check, so outside warm daytime it keeps cycling
                // without spawning.
                if (isWarmDaytime) {
                    val actor = Dragonfly(this)
                    container.addChild(actor)
                    actor.runScriptLoaded(DragonflyFlight())
                }
            }
        }
    }

    override fun doDetach() {
        stage.renderer.ticker.onTick.remove(::tick)
    }

    val villageArena: VillageArena
        get() = (landscape as VillageLandscape).arena

    override fun doAttach() {
        if (!RsEnv.staticModeProperty().getValue() && !RsEnv.isTestMode && !RsEnv.isServerMode && isWarmSeason) {
            resetTimer()
        }
        stage.renderer.ticker.onTick.add(::tick)
    }
}
