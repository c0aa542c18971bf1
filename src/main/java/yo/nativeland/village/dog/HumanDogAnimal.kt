/*
 * Bench target that puts the dog at a sitting villager while that villager's activity is active,
 * then plays DogInteraction with them. It has one slot, holds the dog in place and makes it face
 * the villager.
 */
package yo.nativeland.village.dog

import yo.lib.mp.gl.landscape.arena.ArenaObstacle
import yo.nativeland.village.Villager
import yo.nativeland.village.VillagerActivity
import yo.nativeland.village.animal.LevelAnimalTarget
import yo.nativeland.village.controllers.ActorOffsetController
import yo.nativeland.village.map.VillageLevel.Spot
import rs.lib.mp.script.Script

class HumanDogAnimal (private val human: Villager, private val script: DogActorBase): LevelAnimalTarget(
    Spot.BENCH) {
    init {
        setZOrder(34)
        setTolerance(50f)
        // The range runs from 0 to the villager's offset plus 18. Example: an offset of 40 gives
        // 0..58.
        setXRange(arrayOf(0f, getHumanOffset(human)))
        setSlotCount(1)
        setSlots(arrayOf(ArenaObstacle.Slot(1)))
        setFaceTarget(true)
        setHold(true)
    }


    private fun getHumanOffset(villager: Villager): Float {
        // getValue throws if the villager has no offset entry.
        return (ActorOffsetController.offsets().getValue(villager) as Number).toFloat()+18
    }

    override fun checkCondition(): Boolean {
        return script.activityHub().isActive(VillagerActivity.activityId(human))
    }

    override fun createScript(): Script {
        return DogInteraction(human)
    }
}
