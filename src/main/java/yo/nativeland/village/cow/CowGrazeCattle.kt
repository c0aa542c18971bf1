package yo.nativeland.village.cow

import yo.lib.mp.gl.landscape.arena.walk.WalkSettings
import yo.lib.mp.gl.landscape.parts.skeleton.FloatValues
import yo.nativeland.village.cattle.GrazingCattle

/**
 * Grazing activity for the cow. doStart swaps in slower graze-walk settings scaled by pixelScale,
 * and doFinish clears them. Interruption is allowed only when a wandering cow gets abducted by the
 * UFO.
 */
class CowGrazeCattle : GrazingCattle("cow_graze") {
    init {
        this.setMoveChance(0.02f)
    }


    override fun doStart() {
        val actor = animal
        val settings = WalkSettings()
        settings.setAnimationName("graze/walk")
        settings.setSpeed(0.26f)
        settings.setStepLengths(FloatValues(animal.pixelScale * 62.47f))
        settings.setStepOffsets(FloatValues(animal.pixelScale * 132f, animal.pixelScale * 68f))
        actor.setWalkSettings(settings)
    }

    override fun tryInterrupt(): Boolean {
        // Any script other than CowWander leaves the grazing running.
        val wander = currentScript as? CowWander ?: return false
        if (wander.tryUfoAbduction()) {
            complete()
            return true
        }
        return false
    }

    override fun doFinish() {
        animal.setWalkSettings(null)
    }

    companion object {
    }
}
