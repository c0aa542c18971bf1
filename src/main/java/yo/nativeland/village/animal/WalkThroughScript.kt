/*
 * Brings an animal in at a level edge for a walk-through, optionally with a horse companion. It
 * holds the script in an endless delay until something stops it; onStop clears the companion.
 */
package yo.nativeland.village.animal

import rs.core.DirectionUtil
import yo.nativeland.village.commands.DelayCommand
import yo.nativeland.village.horse.HorseActor

class WalkThroughScript(private val companionName: String?) : AnimalScript("walk_through") {

    override fun onStop() {
        animal.companion = null
    }

    override fun onUpdate() {
        if (!animal.isInArena()) {
            animal.addToArena()
        }
        if (companionName != null) {
            animal.companion = HorseActor.create(companionName)
        }
        animal.placeAtEdge()
        // Without flag 1, the start moves 200 back against the facing direction: sign +1 gives x −
        // 200.
        if (!hasFlag(1)) {
            actor.worldX = actor.worldX - DirectionUtil.sign(direction) * 200
        }

        animal.setExitMargin(200f)

        val delayCommand = DelayCommand()
        delayCommand.isEndless = true
        enqueueStop(delayCommand)
    }

    companion object
}
