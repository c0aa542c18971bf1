/*
 * Checks the cow scenes started by arena commands: the field walk, the test cow, figure skating
 * and the UFO abduction. Each test issues a command through onCommand. It then waits until
 * CowWander, or a given sub-script of it, is running, and asserts the cow's final spot or
 * position.
 */
package yo.nativeland.village.cow

import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import yo.nativeland.village.TestVillage
import yo.nativeland.village.map.VillageLevel
import yo.nativeland.village.ufo.ReleasedByUfoActivity
import yo.nativeland.village.ufo.UfoAbductingActivity

class CowTest {
    @After
    fun tearDown() = TestVillage.disposeAll()

    @Test
    fun theCowCommandWalksTheCowToItsTargetOnTheField() {
        val village = TestVillage(Calendar.JULY)
        val cow = village.arena.cow
        // This test loads the cow itself before the command.
        village.load(cow)
        village.arena.onCommand("cow", null)
        assertTrue(village.runUntilSeconds(5) { cow.script is CowWander })
        // startX is read only after CowWander runs, so the distance measured is the walk alone.
        val startX = cow.worldX
        // The cow faces right: its target lies 200 to 400 ahead.
        assertTrue(village.runUntilSeconds(120) { cow.worldX - startX >= 199f })
        // Together with the previous wait, this accepts 199 to 401, i.e. the 200 to 400 target
        // with one unit of slack on each side.
        assertTrue(cow.worldX - startX <= 401f)
        assertEquals(VillageLevel.Spot.BACKYARD, cow.getSpot())
        // The cow ends on the depth line of its level, within one unit.
        assertEquals(cow.level.z, cow.worldZ, 1f)
    }

    @Test
    fun theTestCowStartsInTheBackyardAndWanders() {
        val village = TestVillage(Calendar.JULY)
        val cow = village.arena.cow
        village.arena.onCommand("test_cow", null)
        assertTrue(village.runUntilSeconds(5) { cow.script is CowWander })
        assertEquals(VillageLevel.Spot.BACKYARD, cow.getSpot())
        assertEquals(1210f, cow.worldZ, 1f)
    }

    @Test
    fun theFigureSkatingCowSkatesItsRoundsToTheirEnd() {
        val village = TestVillage(Calendar.JANUARY)
        val cow = village.arena.cow
        village.arena.onCommand("cow_figure_skate", null)
        assertTrue(village.runUntilSeconds(5) { (cow.script as? CowWander)?.subScript is CowIceSkating })
        // The skating counts as ended once CowIceSkating is no longer CowWander's sub-script,
        // including when the cow's script is not CowWander at all.
        assertTrue(village.runUntilSeconds(120) { (cow.script as? CowWander)?.subScript !is CowIceSkating })
    }

    @Test
    fun theUfoTakesTheCowAndReleasesItOnTheMeadow() {
        val village = TestVillage(Calendar.JULY)
        val cow = village.arena.cow
        village.arena.onCommand("ufo_cow", null)
        // First phase: the cow must reach its release sub-script within 30 seconds.
        assertTrue(village.runUntilSeconds(30) { (cow.script as? CowWander)?.subScript is ReleasedByUfoActivity })
        // Second phase: the release must be over and the UFO must no longer run an abduction; !=
        // true also accepts a UFO whose script is another kind or null.
        assertTrue(village.runUntilSeconds(30) { (cow.script as? CowWander)?.subScript !is ReleasedByUfoActivity && (village.arena.ufo.script as? UfoAbductingActivity)?.isRunning != true })
        // The cow is released on BELOW_ROAD, the level the map gives as the meadow.
        assertEquals(VillageLevel.Spot.BELOW_ROAD, cow.getSpot())
    }
}
