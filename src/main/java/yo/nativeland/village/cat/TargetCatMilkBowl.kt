/*
 * A reserved, exclusive, fixed-position bench target at the milk bowl, with priority 2, the x
 * range 2 to 78 and three entries. It applies only while the arena's bowl is active and not taken,
 * and it starts CatMilkBowlScript.
 */
package yo.nativeland.village.cat

import rs.lib.mp.script.ScriptRunnable

import yo.lib.mp.gl.landscape.arena.ArenaObstacle
import yo.nativeland.village.MilkBowl
import yo.nativeland.village.VillageArena
import yo.nativeland.village.animal.LevelAnimalTarget
import yo.nativeland.village.map.VillageLevel

class TargetCatMilkBowl(private val arena: VillageArena) : LevelAnimalTarget(VillageLevel.Spot.BENCH) {
    init {
        setPriority(2)
        setX(MilkBowl.getCatOffset())
        setXRange(arrayOf(2f, 78f))
        setEntries(arrayOf(ArenaObstacle.Entry(1), ArenaObstacle.Entry(2),
            ArenaObstacle.Entry(3, 2)))
        setReserved(true)
        setFixedPosition(true)
        setExclusive(true)
    }

    /**
     * Read from the arena on every access, so the state checked is the current bowl's.
     */
    private val bowl: MilkBowl
        get() =  arena.milkBowl

    override fun isApplicable(): Boolean {
        return bowl.isActive() && !bowl.isTaken()
    }
    override fun createScript(): ScriptRunnable {
        return CatMilkBowlScript()
    }

    override fun toString(): String {
        return "TargetCatMilkBowl"
    }
}
