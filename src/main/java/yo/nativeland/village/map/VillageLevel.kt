package yo.nativeland.village.map

import rs.core.Range
import rs.lib.mp.math.Vector2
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

    val spot: Spot = id

    fun getId(): Spot = spot

    val z: Float
        get() = baseY

    /** The level's place on the ground: x 0 at its depth. */
    val position: Vector2
        get() = Vector2(0f, baseY)

    /** The way from one level to the next: from [start] on this level to [end] on the other. */
    class Link(val start: Vector2, val end: Vector2)

    /** To the level behind (exit 3) and to the one in front (exit 4); set by VillageMap. */
    var upLink: Link? = null
    var downLink: Link? = null

    /** The x of this level's obstacle that has a passage through [exit], or 0 when none has. */
    fun passageX(exit: Int): Float =
        obstacles.firstOrNull { o -> o.passages.any { it.direction == exit } }?.x ?: 0f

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
