package yo.nativeland.village.map

import rs.lib.mp.geom.Navigation
import yo.lib.mp.gl.landscape.arena.ArenaLevel
import yo.lib.mp.gl.landscape.arena.LevelSet

class VillageMap(nav: Navigation) : LevelSet() {

    companion object {
    }

    val levelAt1500 = BackyardMap(1500f)

    val benchLevel = BenchLevel(1090f)

    val levelAt910 = TreeMap(910f)

    val levelAt820 = AboveRoadMap(820f)

    val levelAt730 = RoadMap(730f)


    private val belowRoadLevel = VillageLevel(VillageLevel.Spot.BELOW_ROAD, 660f)

    /**
     * Ordered by base y from 1500 down to 660.
     */
    override val levels: Array<ArenaLevel> = arrayOf(levelAt1500, benchLevel, levelAt910, levelAt820, levelAt730, belowRoadLevel)

    /**
     * Leaves out the road and below-road levels, so pickLevel never returns them.
     */
    val backgroundLevels: Array<ArenaLevel> = arrayOf(levelAt1500, benchLevel, levelAt910, levelAt820)

    val margin: Float = 100f

    /**
     * Built once on first use from levels.
     */
    val ids: Array<ArenaLevel.LevelId> by lazy { levels.map { it.id }.toTypedArray() }
    /**
     * The cast fails if the found level is not a VillageLevel.
     */
    fun levelOf(id: ArenaLevel.LevelId) = findLevel(id) as VillageLevel

    fun findDefaultLevel(): VillageLevel {
        return LevelSet.pickLevel(backgroundLevels) as VillageLevel
    }

    fun levelIdOf(stringId: String): VillageLevel.Spot {
        // Throws IllegalStateException for an unknown id or a level that is not a VillageLevel.
        // check fails if the id is none.
        val level = findLevelById(stringId) as? VillageLevel ?: error("level not found for $stringId")
        check(level.levelId2 != ArenaLevel.LevelId.none)
        return level.levelId2
    }
}
