/*
 * Checks that the paired dog-and-grandpa scenes finish and that a pose change plays its steps in
 * order. runs builds a July village, issues a command and waits until a matching script that the
 * dog ran has ended.
 */
package yo.nativeland.village.dog

import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.lib.mp.script.ScriptRunnable
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.nativeland.village.TestVillage
import yo.nativeland.village.animal.AnimalPose

/** The dog-and-grandpa pair scenes run to their end. */
class DogScenesTest {
    @After
    fun tearDown() = TestVillage.disposeAll()

    /** Runs [command]; true once a script the dog ran that [matches] has ended. */
    private fun runs(command: String, matches: (ScriptRunnable) -> Boolean): Boolean {
        // Each call builds its own village, which tearDown disposes.
        val village = TestVillage(Calendar.JULY)
        village.arena.onCommand(command, null)
        return village.runsToItsEnd(village.arena.dog, matches)
    }

    @Test
    fun theStickGameWithGrandpaRunsToItsEnd() {
        // The stick game, the sausage and the sugar all run as a ScriptArenaActor with scriptId
        // "dog_interaction", so all three tests match on the same id.
        assertTrue(runs("dog_play") { it is ScriptArenaActor && it.scriptId == "dog_interaction" })
    }

    @Test
    fun theSausageFromGrandpaRunsToItsEnd() {
        assertTrue(runs("sausage") { it is ScriptArenaActor && it.scriptId == "dog_interaction" })
    }

    @Test
    fun theSugarFromGrandpaRunsToItsEnd() {
        assertTrue(runs("sugar") { it is ScriptArenaActor && it.scriptId == "dog_interaction" })
    }

    @Test
    fun theDogOnItsBackRollsToItsSideAndThenLiesDown() {
        val village = TestVillage(Calendar.JULY)
        val dog = village.arena.dog
        dog.setPose(AnimalPose.LIE_BACK)
        // From LIE_BACK to LIE the dog passes through rest: played lists the two pose-change
        // animations in that order.
        assertEquals(listOf("pose_change/back_to_rest", "pose_change/rest_to_lie"), village.played(dog, DogChangePose(AnimalPose.LIE)))
    }
}
