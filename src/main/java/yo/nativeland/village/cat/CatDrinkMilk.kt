/*
 * Runs the cat's milk-drinking scene at the bowl. placeActor pauses the bowl, lifts the cat to
 * bowl height and plays the start animation. Each think then queues a drink loop, or the end
 * animation and a finish. doFinish releases the bowl and records the time in the cat's memory.
 */
package yo.nativeland.village.cat

import rs.core.Clock
import rs.core.time.TimeUtil
import rs.core.util.NameUtil
import yo.lib.mp.gl.landscape.arena.FinishCommand
import yo.lib.mp.gl.landscape.arena.command.PlayAnimationCommand
import yo.nativeland.village.MilkBowl
import kotlin.random.Random

class CatDrinkMilk : CatScript("CatDrinkMilk") {

    /**
     * Divides each loop's progress, so one complete full-drink loop lowers fillLevel by 1/10.
     */
    private val milkMax = 10
    private val milkState: MilkBowl
        get() = villageArena.milkBowl

    inner class DrinkCommand(
            name: String,
            private val fullDrink: Boolean
    ) : PlayAnimationCommand(name) {
        override fun onTick(delta: Float) {
            super.onTick(delta)
            if (fullDrink) {
                val entry = checkNotNull(script.arenaActor.trackEntries[0])
                // This is the share of track 0 played this tick. For example, delta 0.1 s at speed
                // 1 on a 2 s track gives 0.05, and dividing by milkMax lowers fillLevel by 0.005.
                val fraction = delta * Clock.getSpeed() / entry.trackDuration
                milkState.fillLevel -= fraction / milkMax
            }
        }
    }

    override fun onThink() {
        if (!milkState.hasMilk()) {
            addCommand(FinishCommand())
            return
        }

        // The bowl still counts as having milk, but the fill is used up, so the cat plays the end
        // animation and the script finishes.
        if (milkState.fillLevel <= 0f) {
            addPlayBlended("scene/drink_milk/end")
            addCommand(FinishCommand())
            return
        }

        val index = Random.nextInt(milkAnimations.size)
        // Only the loop at index 1 plays without draining the bowl.
        addCommand(DrinkCommand(milkAnimations[index], index != 1))
    }

    override fun doFinish() {
        actor.worldZ = navigation.getPoint(2).getPosition().getValues()[1] + MilkBowl.getZOffset()
        villageArena.milkBowl.isPaused = false
        villageArena.getCatMemory().setLastMilkTime(TimeUtil.now())
    }

    override fun placeActor() {
        // Only one drinking scene may hold the bowl; a second start while it is paused throws
        // IllegalStateException.
        check(!milkState.isPaused)

        milkState.isPaused = true
        actor.worldZ = navigation.getPoint(2).getPosition().getValues()[1] + MilkBowl.getZOffset()
        spineObject.state.setEmptyAnimations(0f)

        // With an empty bowl the cat only starts, ends and looks; the first think then finishes
        // because hasMilk is false.
        if (!milkState.hasMilk()) {
            addPlayBlended("scene/drink_milk/start")
            addPlayBlended("scene/drink_milk/end")
            addPlayBlended(
                if (Random.nextFloat() < 0.5f) "walk/tracks/look_face" else "walk/tracks/look_around"
            )
        } else {
            addPlayBlended("scene/drink_milk/start")
        }
    }

    companion object {
        private val milkAnimations = NameUtil.generate("scene/drink_milk/loop", 3, 1)
    }
}
