/*
 * A reserved, fixed-position tree target with priority 18 and facing 2. It applies only while
 * "fishing" is active and starts CatTreeScript. Its x and range depend on the season.
 */
package yo.nativeland.village.cat

import rs.lib.mp.math.Vector2
import rs.lib.mp.script.ScriptRunnable

import yo.lib.mp.gl.landscape.arena.ArenaObstacle
import yo.nativeland.village.animal.LevelAnimalTarget
import yo.nativeland.village.map.VillageLevel

class TargetCatTree (private val script: CatScript) : LevelAnimalTarget(VillageLevel.Spot.TREE) {
    init {
        // The season is read once, at construction. In winter x is -42 within -130 to 0; in other
        // seasons it is -10 within -140 to 0.
        val season = script.getView().getContext().environment.season.getId()
        setPriority(18)
        setX(if (season == "winter") -42f else -10f)
        setXRange(if (season == "winter") arrayOf(-130f, 0f) else arrayOf(-140f, 0f))
        setFacing(2)
        setEntries(arrayOf(ArenaObstacle.Entry(1)))
        setReserved(true)
        setFixedPosition(true)
    }

    override fun isApplicable(): Boolean {
        return script.getActivityRegistry().isActive("fishing")
    }

    override fun createScript(): ScriptRunnable {
        return CatTreeScript()
    }

    /** Where the cat walks to: the target's x on the tree level's ground. */
    fun build(cat: Cat): Vector2 = Vector2(x, cat.villageLevelMap.requireLevel(levelId).baseY)
}
