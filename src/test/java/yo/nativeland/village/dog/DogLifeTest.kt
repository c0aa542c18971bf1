package yo.nativeland.village.dog

import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.lib.mp.script.ScriptRunnable
import yo.lib.mp.gl.landscape.arena.ActivityResult
import yo.nativeland.village.TestVillage
import yo.nativeland.village.animal.GoTargetAnimalScript

/** The dog's daily life: what it goes for next. */
class DogLifeTest {
    @After
    fun tearDown() = TestVillage.disposeAll()

    /** The dog's script and the chain of its sub-scripts. */
    private fun running(dog: Dog): List<ScriptRunnable> = generateSequence(dog.script) { it.subScript }.toList()

    /** Ticks (250 ms steps, at most [maxMs]) until [done]. */
    private fun until(village: TestVillage, maxMs: Long, done: () -> Boolean): Boolean {
        var t = 0L
        while (!done()) {
            if (t >= maxMs) return false
            village.tick(1, 250L)
            t += 250L
        }
        return true
    }

    /** Ticks until a script of the dog that [matches] has run to its end. */
    private fun runsToItsEnd(village: TestVillage, dog: Dog, matches: (ScriptRunnable) -> Boolean): Boolean {
        val seen = LinkedHashSet<ScriptRunnable>()
        return until(village, 3 * 60_000L) {
            seen.addAll(running(dog))
            seen.any { matches(it) && it.isFinished }
        }
    }

    @Test
    fun theDogCommandPutsTheDogInTheVillageAndSendsItSomewhere() {
        val village = TestVillage(Calendar.JULY)
        val dog = village.arena.dog
        village.arena.onCommand("dog", null)
        assertTrue(until(village, 10_000L) { dog.isVisible && dog.isInArena() && running(dog).any { it is GoTargetAnimalScript } })
    }

    @Test
    fun aDogWithASausageRunsAheadAndEatsIt() {
        val village = TestVillage(Calendar.JULY)
        val dog = village.arena.dog
        dog.setItemType(Dog.Type.SAUSAGE)
        village.arena.onCommand("dog", null)
        assertTrue(runsToItsEnd(village, dog) { it is DogEat })
        assertEquals(Dog.Type.NONE, dog.itemType())
    }

    @Test
    fun aBusyDogRefusesEveryActivity() {
        val village = TestVillage(Calendar.JULY)
        val dog = village.arena.dog
        val script = DogScript(dog)
        assertEquals(ActivityResult.PASS, script.resolveActivity("knitting"))
        dog.goingActivity = "dogUfoAbduction"
        assertEquals(ActivityResult.REJECT, script.resolveActivity("play_dog_stick"))
    }
}
