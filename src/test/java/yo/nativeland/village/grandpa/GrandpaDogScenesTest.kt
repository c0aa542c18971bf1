package yo.nativeland.village.grandpa

import java.util.Calendar
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import yo.nativeland.village.TestVillage
import yo.lib.mp.gl.landscape.arena.Interaction

/** The scenes grandpa plays with the dog run to their end. */
class GrandpaDogScenesTest {
    @After
    fun tearDown() = TestVillage.disposeAll()

    private fun runsToTheEnd(command: String) {
        val village = TestVillage(Calendar.JULY, actionIds = listOf(command))
        val grandpa = village.arena.grandpa
        assertTrue(village.landscape.runAction(command))
        var interaction: Interaction? = null
        village.runUntil(2) {
            interaction = grandpa.getInteraction()
            interaction != null
        }
        assertNotNull("no interaction for $command", interaction)
        assertTrue("$command did not end", village.runUntil(10) { interaction!!.isFinished() })
    }

    @Test
    fun grandpaGivesTheDogASausageToTheEnd() = runsToTheEnd("sausage")

    @Test
    fun grandpaPlaysStickWithTheDogToTheEnd() = runsToTheEnd("dog_play")
}
