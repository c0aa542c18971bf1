/*
 * Checks the horse scenes started by arena commands: the field walk, the gait-only walk, the
 * entrance and the cart. runToEnd loads the horse, issues the command, waits until the given start
 * condition holds, then waits until no script is running. The tests then assert where the horse
 * ended.
 */
package yo.nativeland.village.horse

import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.core.DirectionUtil
import yo.nativeland.village.TestVillage
import yo.nativeland.village.map.VillageLevel

class HorseTest {
    @After
    fun tearDown() = TestVillage.disposeAll()

    /** Runs the command, then the clock until the horse has no running script. */
    private fun runToEnd(village: TestVillage, command: String, started: (HorseActor) -> Boolean): HorseActor {
        val horse = village.arena.horse
        village.load(horse)
        village.arena.onCommand(command, null)
        // Within 5 seconds the command must have started the expected script.
        assertTrue(village.runUntilSeconds(5) { started(horse) })
        // != true also accepts a horse whose script is null.
        assertTrue(village.runUntilSeconds(120) { horse.script?.isRunning != true })
        return horse
    }

    @Test
    fun theHorseCommandWalksTheHorseAheadOnTheField() {
        val village = TestVillage(Calendar.JULY)
        var startX = 0f
        // runUntilSeconds stops at the first true, so startX is recorded once, when HorseWalkActor
        // first appears.
        val horse = runToEnd(village, "horse") { (it.script is HorseWalkActor).also { s -> if (s) startX = it.worldX } }
        // Multiplying by the direction's sign counts the walk forward either way; for example, a
        // leftward move from 100 to -150 with sign -1 gives 250.
        val walked = (horse.worldX - startX) * DirectionUtil.sign(horse.direction)
        // The 199 to 401 range is the 200 to 400 walk with one unit of slack on each side.
        assertTrue("walked $walked", walked in 199f..401f)
        assertEquals(VillageLevel.Spot.BACKYARD, horse.getSpot())
        assertEquals(horse.level.z, horse.worldZ, 1f)
    }

    @Test
    fun aHorseGivenOnlyAGaitWalksToTheEndOfItsLevel() {
        val village = TestVillage(Calendar.JULY)
        val horse = runToEnd(village, "horse_run") { it.script is HorseWalkActor }
        assertEquals(VillageLevel.Spot.ROAD, horse.getSpot())
        // A go that is not exact counts a place within 5 units as reached (CommandGo): a horse put
        // that near the end stays where it stands.
        assertEquals(horse.level.walkLimit(horse.direction), horse.worldX, 5f)
        assertEquals(horse.level.z, horse.worldZ, 1f)
    }

    @Test
    fun theHorseEntranceWalksInFromOffTheViewToMinusTwoHundred() {
        val village = TestVillage(Calendar.JULY)
        val horse = runToEnd(village, "test_horse") { it.script is HorseEntrance }
        // The entrance ends at x = -200, within one unit.
        assertEquals(-200f, horse.worldX, 1f)
    }

    @Test
    fun theCartTakesTheHorseOutOfTheView() {
        val village = TestVillage(Calendar.JULY)
        val horse = runToEnd(village, "cart") { it.script is HorseWalkActor }
        // The cart scene leaves the horse outside the view.
        assertFalse(horse.isInView())
    }
}
