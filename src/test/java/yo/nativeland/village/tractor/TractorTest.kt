/*
 * Sends the "tractor" command in a July village and samples the tractor's depth and x while its
 * TractorScript runs and it is in the scene. The test passes when the script has ended, all
 * samples share one depth equal to the backyard or road base Y, and x has changed.
 */
package yo.nativeland.village.tractor

import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import yo.nativeland.village.TestVillage
import yo.nativeland.village.map.VillageLevel

/** The tractor drives across the village on one level and leaves. */
class TractorTest {
    @After
    fun tearDown() = TestVillage.disposeAll()

    @Test
    fun theTractorCommandDrivesAlongOneLevelToTheEnd() {
        val village = TestVillage(Calendar.JULY)
        val tractor = village.arena.tractor
        village.arena.onCommand("tractor", null)
        val depths = HashSet<Float>()
        val xs = ArrayList<Float>()
        village.runUntilSeconds(180) {
            if (tractor.script is TractorScript && tractor.isInScene()) {
                depths.add(tractor.worldZ)
                xs.add(tractor.worldX)
            }
            // The run stops only after at least one sample, so a script that has not started yet
            // cannot end it early.
            xs.isNotEmpty() && tractor.script !is TractorScript
        }
        assertTrue(tractor.script !is TractorScript)
        val levels = listOf(VillageLevel.Spot.BACKYARD, VillageLevel.Spot.ROAD).map { village.arena.map.requireLevel(it).baseY }
        assertEquals(1, depths.size)
        assertTrue(depths.first() in levels)
        assertTrue(xs.first() != xs.last())
    }
}
