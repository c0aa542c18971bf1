/*
 * Checks that grandpa's sausage and stick scenes with the dog end, through assertInteractionEnds
 * on grandpa.
 */
package yo.nativeland.village.grandpa

import java.util.Calendar
import org.junit.After
import org.junit.Test
import yo.nativeland.village.TestVillage

/** The scenes grandpa plays with the dog run to their end. */
class GrandpaDogScenesTest {
    @After
    fun tearDown() = TestVillage.disposeAll()

    /**
     * Each command is listed in actionIds of a fresh July village, and grandpa is the actor whose
     * interaction is awaited.
     */
    private fun runsToTheEnd(command: String) =
        TestVillage(Calendar.JULY, actionIds = listOf(command)).assertInteractionEnds(command) { it.grandpa }

    @Test
    fun grandpaGivesTheDogASausageToTheEnd() = runsToTheEnd("sausage")

    @Test
    fun grandpaPlaysStickWithTheDogToTheEnd() = runsToTheEnd("dog_play")
}
