/*
 * A debug script: it turns on debug, switches the action command to no inertia, stops movement and
 * puts the cat at the bench spot facing direction 1. It then runs a wander script on the cat that
 * goes to the milk bowl target. Its think and stop steps do nothing.
 */
package yo.nativeland.village.cat

import yo.lib.mp.gl.landscape.parts.skeleton.SpineActor
import yo.nativeland.village.animal.GoTargetAnimalScript
import yo.nativeland.village.map.VillageLevel

class CatTest : CatScript("cat_test") {
    override fun onStart() {
        setDebug(true)
        actionCommand.setInertiaMode(SpineActor.InertiaMode.NO_INERTIA)
        stopMovement()
        cat.setSpot(VillageLevel.Spot.BENCH)
        setDirection2(1)
        val target = cat
        val script = CatWanderScript()
        script.addScript(GoTargetAnimalScript(TargetCatMilkBowl(villageArena)))
        target.runScript(script)
    }

    override fun onThink() {
    }

    override fun onStop() {
    }
}
