/*
 * Sets up the tree spot as a climbable, one-way, one-sided level target for the cat, with its
 * size, anchor, shadow offset and two obstacle cells. Each createScript call returns a new
 * CatOnTree.
 */
package yo.nativeland.village.cat

import rs.lib.mp.script.ScriptRunnable
import yo.lib.mp.gl.landscape.arena.ArenaObstacle
import yo.nativeland.village.animal.LevelAnimalTarget
import yo.nativeland.village.map.VillageLevel

class CatTree(private val script: CatScript) : LevelAnimalTarget(VillageLevel.Spot.TREE) {
    init {
        size = 8
        shadowRadius = -3f
        anchor = arrayOf(-132f, -10f)
        obstacles = arrayOf(ArenaObstacle.Cell(1, 2), ArenaObstacle.Cell(2, 1))
        isOneWay = true
        isOneSide = true
    }

    override val isClimb = true

    override fun createScript(): ScriptRunnable = CatOnTree()
}
