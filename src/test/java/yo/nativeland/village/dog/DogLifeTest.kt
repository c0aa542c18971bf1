/*
 * Checks what the dog does after the "dog" command, with and without a sausage, and how its script
 * answers activity requests. The running helper flattens the dog's script chain so that a target
 * script nested at any depth is found. tearDown disposes the village after each test.
 */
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

    @Test
    fun theDogCommandPutsTheDogInTheVillageAndSendsItSomewhere() {
        val village = TestVillage(Calendar.JULY)
        val dog = village.arena.dog
        village.arena.onCommand("dog", null)
        assertTrue(village.runUntilSeconds(10) { dog.isVisible && dog.isInArena() && running(dog).any { it is GoTargetAnimalScript } })
    }

    @Test
    fun aDogWithASausageRunsAheadAndEatsIt() {
        val village = TestVillage(Calendar.JULY)
        val dog = village.arena.dog
        // The item is set before the command, so the dog starts its run already carrying the
        // sausage.
        dog.setItemType(Dog.Type.SAUSAGE)
        village.arena.onCommand("dog", null)
        assertTrue(village.runsToItsEnd(dog) { it is DogEat })
        // Eating uses up the sausage, so the item goes back to NONE.
        assertEquals(Dog.Type.NONE, dog.itemType())
    }

    @Test
    fun aBusyDogRefusesEveryActivity() {
        val village = TestVillage(Calendar.JULY)
        val dog = village.arena.dog
        val script = DogScript(dog)
        // An idle dog lets an unrelated activity pass.
        assertEquals(ActivityResult.PASS, script.resolveActivity("knitting"))
        dog.goingActivity = "dogUfoAbduction"
        // While goingActivity is set, even a dog activity is rejected.
        assertEquals(ActivityResult.REJECT, script.resolveActivity("play_dog_stick"))
    }
}
