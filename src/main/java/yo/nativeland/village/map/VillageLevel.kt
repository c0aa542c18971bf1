package yo.nativeland.village.map

import rs.core.Range
import yo.lib.mp.gl.landscape.arena.ArenaLevel
import yo.lib.mp.gl.landscape.arena.ArenaObstacle
import yo.lib.mp.gl.landscape.core.LandscapeHost

/**
 * Walk range is centred 100/factor to the left of zero, with a half-width of 500/factor at this
 * level's depth.
 */
open class VillageLevel(
    id: Spot,
    baseY: Float
) : ArenaLevel(id, baseY) {

    companion object {

    }

    enum class Spot : ArenaLevel.LevelId {
        BACKYARD,
        BENCH,
        TREE,
        ROAD,
        ABOVE_ROAD,
        BELOW_ROAD
        ;

        private var obstacles: Array<ArenaObstacle> = emptyArray()

        val lowerName: String
            get() = name.lowercase()

        override val asString: String
            get() = lowerName

    }

    val levelId2: Spot = id

    lateinit var walkRange: Range

    override fun populate(landscape: LandscapeHost) {
        // Example: factor 2 gives offset -50 and r 250, so the range is -300..200.
        val factor = landscape.projector.scaleAt(baseY)
        val offset = -100f / factor
        val r = 500f / factor

        walkRange = Range(-r + offset, r + offset)
    }

    /**
     * Only dir 2 gives the end; every other value gives the start.
     */
    fun walkLimit(dir: Int) = if (dir == 2) walkRange.end else walkRange.start

}
