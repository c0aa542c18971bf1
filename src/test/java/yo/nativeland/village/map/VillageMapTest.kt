/*
 * Checks VillageMap's lookups on a map built over an empty Graph. Levels are found by spot id and
 * by name, and an unknown name throws. The default level is never on the road. The yard, meadow
 * and field map to ABOVE_ROAD, BELOW_ROAD and BACKYARD.
 */
package yo.nativeland.village.map

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.lib.mp.geom.Graph

class VillageMapTest {
    /**
     * The map is built on an empty Graph; the lookups tested here work without any navigation
     * nodes.
     */
    private val map = VillageMap(Graph())

    @Test
    fun levelsAreFoundByIdAndByName() {
        // assertSame requires the same level object, not merely an equal one.
        assertSame(map.benchLevel, map.levelOf(VillageLevel.Spot.BENCH))
        assertEquals(VillageLevel.Spot.TREE, map.levelIdOf("tree"))
        assertEquals(VillageLevel.Spot.BELOW_ROAD, map.levelIdOf("below_road"))
    }

    @Test(expected = IllegalStateException::class)
    fun unknownLevelNameFails() {
        // "pond" is not a level name, so levelIdOf throws IllegalStateException.
        map.levelIdOf("pond")
    }

    @Test
    fun defaultLevelIsNeverOnTheRoad() {
        // findDefaultLevel is drawn 50 times so that a random pick of ROAD or BELOW_ROAD would
        // likely show up.
        repeat(50) {
            val spot = map.findDefaultLevel().spot
            assertTrue(spot != VillageLevel.Spot.ROAD && spot != VillageLevel.Spot.BELOW_ROAD)
        }
    }

    @Test
    fun sceneLevelsAreTheYardMeadowAndField() {
        assertEquals(VillageLevel.Spot.ABOVE_ROAD, map.getYard().getId())
        assertEquals(VillageLevel.Spot.BELOW_ROAD, map.getMeadow().getId())
        assertEquals(VillageLevel.Spot.BACKYARD, map.getField().getId())
    }
}
