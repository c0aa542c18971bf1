package yo.nativeland.village.map

import rs.lib.mp.geom.Navigation
import rs.lib.mp.math.Vector2
import yo.lib.mp.gl.landscape.arena.ArenaLandscape
import yo.lib.mp.gl.landscape.arena.ArenaLevel
import yo.lib.mp.gl.landscape.arena.LevelSet

class VillageMap(nav: Navigation) : LevelSet() {

    /** The areas the cat's scenes name levels by. */
    object Area {
        val BACKYARD = VillageLevel.Spot.BACKYARD
    }

    val backyardLevel = BackyardLevel(1500f)

    val benchLevel = BenchLevel(1090f)

    val treeLevel = TreeLevel(910f)

    val aboveRoadLevel = AboveRoadLevel(820f)

    val roadLevel = RoadLevel(730f)


    private val belowRoadLevel = VillageLevel(VillageLevel.Spot.BELOW_ROAD, 660f)

    /**
     * Ordered by base y from 1500 down to 660.
     */
    override val levels: Array<ArenaLevel> = arrayOf(backyardLevel, benchLevel, treeLevel, aboveRoadLevel, roadLevel, belowRoadLevel)

    /**
     * Leaves out the road and below-road levels, so pickLevel never returns them.
     */
    val backgroundLevels: Array<ArenaLevel> = arrayOf(backyardLevel, benchLevel, treeLevel, aboveRoadLevel)

    val margin: Float = 100f

    init {
        // The animals' levels are linked in order: each with the one behind it (up) and the one
        // in front of it (down), at the x of the obstacle that lets them through.
        for (i in 0 until backgroundLevels.size - 1) {
            val back = backgroundLevels[i] as VillageLevel
            val front = backgroundLevels[i + 1] as VillageLevel
            val upX = front.passageX(3)
            front.upLink = VillageLevel.Link(Vector2(upX, front.baseY), Vector2(upX, back.baseY))
            val downX = back.passageX(4)
            back.downLink = VillageLevel.Link(Vector2(downX, back.baseY), Vector2(downX, front.baseY))
        }
    }

    /**
     * Built once on first use from levels.
     */
    val ids: Array<ArenaLevel.LevelId> by lazy { levels.map { it.levelId }.toTypedArray() }
    /**
     * The cast fails if the found level is not a VillageLevel.
     */
    fun levelOf(id: ArenaLevel.LevelId) = findLevel(id) as VillageLevel

    /** The level of [id]; fails when there is none. */
    fun requireSpot(id: ArenaLevel.LevelId): VillageLevel = levelOf(id)

    fun findDefaultLevel(): VillageLevel {
        return LevelSet.pickRandomLevel(backgroundLevels) as VillageLevel
    }

    /** The cat's and the dog's yard, above the road. */
    fun getYard(): VillageLevel = aboveRoadLevel

    /** The level the actors start on: the yard. */
    fun getStartLevel(): VillageLevel = getYard()

    /** Where the UFO drops the cow, below the road. */
    fun getMeadow(): VillageLevel = belowRoadLevel

    /** The far field of the cow and the horse, behind the house. */
    fun getField(): VillageLevel = backyardLevel

    fun meadow() = getMeadow()

    fun pasture() = getField()

    /** The level at [index], backyard first. */
    fun getItem(index: Int): VillageLevel = levels[index] as VillageLevel

    /** The arena's name for attachLevels. */
    fun attach(landscape: ArenaLandscape) = attachLevels(landscape)

    fun levelIdOf(stringId: String): VillageLevel.Spot {
        // Throws IllegalStateException for an unknown id or a level that is not a VillageLevel.
        // check fails if the id is none.
        val level = findLevelById(stringId) as? VillageLevel ?: error("level not found for $stringId")
        check(level.spot != ArenaLevel.LevelId.none())
        return level.spot
    }
}
