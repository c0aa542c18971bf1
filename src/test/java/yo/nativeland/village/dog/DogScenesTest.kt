package yo.nativeland.village.dog

import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.lib.mp.script.ScriptRunnable
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.nativeland.village.TestVillage

/** The dog-and-grandpa pair scenes run to their end. */
class DogScenesTest {
    @After
    fun tearDown() = TestVillage.disposeAll()

    /** Runs [command]; true once a script the dog ran that [matches] has ended. */
    private fun runs(command: String, matches: (ScriptRunnable) -> Boolean): Boolean {
        val village = TestVillage(Calendar.JULY)
        village.arena.onCommand(command, null)
        return village.runsToItsEnd(village.arena.dog, matches)
    }

    @Test
    fun theStickGameWithGrandpaRunsToItsEnd() {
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
}
