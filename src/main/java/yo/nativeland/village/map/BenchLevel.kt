/*
 * Sets up the bench spot as a village level: three obstacles along x, two points, and two fixed
 * walk animations. The start animation leads toward the backyard and the current one toward the
 * tree. After the base attach, it pins the far end of the walk range to 400.
 */
package yo.nativeland.village.map

import rs.lib.mp.math.Vector2
import yo.lib.mp.gl.landscape.arena.ArenaLandscape
import yo.lib.mp.gl.landscape.arena.ArenaLevel
import yo.lib.mp.gl.landscape.arena.ArenaObstacle

class BenchLevel(baseY: Float): VillageLevel(VillageLevel.Spot.BENCH, baseY) {

    private val toBackyardTransition = ArenaLevel.AnimationSpec("walk/transition/bench_to_backyard", true)

    private val toTreeTransition = ArenaLevel.AnimationSpec("walk/transition/bench_to_tree", false)

    override val startAnimation: ArenaLevel.AnimationSpec?
        get() = toBackyardTransition

    override val currentAnimation: ArenaLevel.AnimationSpec?
        get() = toTreeTransition

    init {
        obstacles = arrayOf(
            ArenaObstacle(-355f).apply { levelId = spot; parts = arrayOf(ArenaObstacle.Part(3, 1)) },
            ArenaObstacle(-100f).apply {
                levelId = spot
                angle = 90f
                parts = arrayOf(ArenaObstacle.Part(4, 1))
            },
            ArenaObstacle(93f).apply { levelId = spot; parts = arrayOf(ArenaObstacle.Part(3, 2)) }
        )
        points = arrayOf(
            Vector2(0f, 1090f),
            Vector2(500f, 1400f)
        )
    }

    override fun attach(landscape: ArenaLandscape) {
        super.attach(landscape)
        // This replaces only the end, which walkLimit returns for direction 2; the start keeps the
        // value it already had.
        walkRange.end = 400f
    }

}
