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
        val dog = village.arena.dog
        val seen = LinkedHashSet<ScriptRunnable>()
        village.arena.onCommand(command, null)
        var t = 0L
        while (t < 3 * 60_000L) {
            seen.addAll(generateSequence(dog.script) { it.subScript })
            if (seen.any { matches(it) && it.isFinished }) return true
            village.tick(1, 250L)
            t += 250L
        }
        return false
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
