/*
 * A reserved, fixed-position bench target for a cat near grandma. It has priority 34 and x 40
 * within the range 0 to 97.5, with a single entry. It applies only while "grandma_bench" is
 * active, and it starts CatGrandmaBenchScript.
 */
package yo.nativeland.village.cat

import rs.lib.mp.script.ScriptRunnable

import yo.lib.mp.gl.landscape.arena.ArenaObstacle
import yo.nativeland.village.animal.LevelAnimalTarget
import yo.nativeland.village.map.VillageLevel

class TargetCatGrandmaBench(private val script: CatScript): LevelAnimalTarget(VillageLevel.Spot.BENCH) {
    init {
        setPriority(34)
        setX(40f)
        setXRange(arrayOf(0f, 97.5f))
        setFacing(1)
        setEntries(arrayOf(ArenaObstacle.Entry(1)))
        setReserved(true)
        setFixedPosition(true)
    }

    override fun isApplicable(): Boolean {
        return script.getActivityRegistry().isActive("grandma_bench")
    }

    override fun createScript(): ScriptRunnable {
        return CatGrandmaBenchScript()
    }
}
