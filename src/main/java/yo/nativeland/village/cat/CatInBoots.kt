/*
 * Plays a two-part cat scene. The cat plays the start animation, flips its facing, plays the scene
 * animation, and is then moved forward so that its position matches where the scene leaves it. It
 * is landed again and the script ends. The factory places the scene in the backyard at a start X
 * chosen by direction and marks it exclusive.
 */
package yo.nativeland.village.cat

import rs.core.Direction
import rs.lib.mp.script.Script
import yo.lib.mp.gl.landscape.arena.EndScriptCommand
import yo.lib.mp.gl.landscape.arena.ScriptFactory
import yo.nativeland.village.map.VillageMap

class CatInBoots : CatScript("CatInBoots") {

    override fun doStart() {
        playAnimation("scene/cat_in_boots/start")
        enqueueCallback {
            skeletonActor.direction = Direction.flip(skeletonActor.direction)
        }
        addAnimation("scene/cat_in_boots/scene")
        enqueueCallback {
            // The shift scales with the actor, e.g. scaleFactor 0.5 moves it 189 units in the new
            // facing direction.
            val distance = 378 * skeletonActor.scaleFactor
            skeletonActor.worldX += Direction.sign(
                skeletonActor.direction
            ) * distance
            skeletonActor.applyLand()
        }
        addCommand(EndScriptCommand())
    }

    class CatInBootsFactory constructor(direction: Int) : ScriptFactory() {
        init {
            this.setArea(VillageMap.Area.BACKYARD)
            // getValue throws for any direction other than 1 or 2, the only keys in
            // directionOffsets.
            this.setStartX(directionOffsets.getValue(direction))
            this.setDirection(direction)
            this.setExclusive(true)
        }

        override fun createScript(): Script {
            return CatInBoots()
        }
    }

    companion object {
        val directionOffsets = mapOf(2 to -670f, 1 to 140f)

        /** The village's name for [CatInBootsFactory]. */
        @Suppress("FunctionName")
        fun Target(direction: Int) = CatInBootsFactory(direction).asTarget()
    }
}
