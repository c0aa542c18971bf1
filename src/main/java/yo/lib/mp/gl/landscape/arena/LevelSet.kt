/*
 * Holds an ordered array of levels and attaches all of them to one landscape. It looks levels up
 * either by their id string or by LevelId equality. The companion moves to the level before or
 * after a given one by its index, or picks a random level.
 */
package yo.lib.mp.gl.landscape.arena

import rs.core.DirectionUtil
import rs.core.random.RandomSource
import yo.lib.mp.gl.landscape.arena.ArenaLevel.LevelId

abstract class LevelSet {

    abstract val levels: Array<ArenaLevel>

    fun attachLevels(landscape: ArenaLandscape) {
        levels.forEach { it.attach(landscape) }
    }

    /**
     * The comparison uses asString, so on duplicate ids the first level in the array wins.
     */
    fun findLevelById(id: String): ArenaLevel? {
        for (level in levels) {
            if (level.levelId.asString == id) {
                return level
            }
        }
        return null
    }

    fun requireLevel(id: LevelId): ArenaLevel {
        return findLevel(id) ?: error("level not found id=" + id.asString)
    }

    /**
     * This compares LevelId objects with ==, not their strings, so enum spots match only
     * themselves.
     */
    fun findLevel(id: LevelId): ArenaLevel? {
        for (level in levels) {
            if (level.levelId == id) {
                return level
            }
        }

        return null
    }

    companion object LevelNavigator {
        fun findAdjacentLevel(
            levels: Array<ArenaLevel>,
            levelId: LevelId,
            realExit: Int
        ): ArenaLevel? {
            // Directions other than 3 and 4 throw IllegalStateException.
            check(realExit == 3 || realExit == 4){"Unexpected direction=" + realExit}
            val level: ArenaLevel = levels.firstOrNull {
                it.levelId == levelId
            } ?: return null
            val i = levels.indexOf(level)
            if (i == 0 && realExit == 3
                || i == levels.size - 1 && realExit == 4
            ) {
                // No level lies before the first one or after the last one
                return null
            }
            // The index moves by DirectionUtil.toOffset(realExit). The check above guards only
            // index 0 for direction 3 and the last index for direction 4.
            return levels[i + DirectionUtil.toOffset(realExit)]
        }

        fun pickRandomLevel(levels: Array<ArenaLevel>): ArenaLevel{
            return RandomSource.pick(levels)
        }
    }

}
