/*
 * Plays tractor-ski tracks for the pig. Each idle queues one track picked at random from the
 * numbered ski_tractor names, played at the time scale held in skiSpeed.
 */
package yo.nativeland.village.pig

import kotlin.random.Random
import rs.core.util.StringUtil
import yo.lib.mp.gl.landscape.arena.command.PlayBlendedCommand
import yo.lib.mp.gl.landscape.arena.command.PlayCommand
import yo.nativeland.village.animal.AnimalScript

class PigTractorSki : AnimalScript("ScriptPigTractorSki") {
    private var skiSpeed = 1f
    companion object {
        private val trackNames = StringUtil.numbered("ski_tractor/", 4, 1)
    }

    override fun doIdle() {
        val command: PlayBlendedCommand = PlayCommand(trackNames.random(Random))
        command.setTimeScale(this.skiSpeed)
        enqueueCommand(command)
    }

    /**
     * Affects only tracks queued after the call.
     */
    fun setSkiSpeed(speed: Float) {
        this.skiSpeed = speed
    }
}
