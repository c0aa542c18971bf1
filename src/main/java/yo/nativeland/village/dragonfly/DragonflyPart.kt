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
    /**
     * The sound is created on first use and needs the landscape to be a VillageLandscape.
     */
    private val sound by lazy { createSound() }

    private val isDawn get() = VillageConditions.isWarmDaytime(context)
    private val isNight get() = VillageConditions.isWarmSeason(context)

    private fun resetTimer() {
        // Gives a delay from 0 up to 240000 ms, which is 4 minutes.
        remainingTime = (Random.nextFloat() * 4 * 60000).toLong()
    }

    private fun createSound(): Sound {
        val village = landscape as VillageLandscape
        return SoundPool.create(village.arena.ambientSound())
    }

    private fun tick(elapsed: Long) {
        // A zero timer is idle. Only doAttach starts it, and only outside static, test and
        // server modes when isNight holds.
        if (remainingTime != 0L) {
            remainingTime -= elapsed
            if (remainingTime <= 0L) {
                remainingTime = 0L
                resetTimer()
                // The timer restarts whether or not a dragonfly spawns, so this condition is
                // checked again at each expiry.
                if (isDawn) {
                    val actor = Dragonfly(this)
                    val c = displayContainer
                    c.addChild(actor)
                    actor.startScript(DragonflyFlight())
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
        if (!RsEnv.staticModeProperty().getValue() && !RsEnv.isTestMode && !RsEnv.isServerMode && isNight) {
            resetTimer()
        }
        stage.renderer.ticker.onTick.add(::tick)
    }
}
