package yo.nativeland.village.grandma

import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.lib.mp.script.ScriptRunnable
import yo.nativeland.village.TestVillage
import yo.nativeland.village.grandpa.GrandpaKnitScene

/** The scenes grandma plays with the cat and the cow run to their end. */
class GrandmaPairScenesTest {
    @After
    fun tearDown() = TestVillage.disposeAll()

    private fun interactionRunsToTheEnd(command: String) =
        TestVillage(Calendar.JULY, actionIds = listOf(command)).assertInteractionEnds(command) { it.grandma }

    @Test
    fun grandmaPlaysWithTheCatToTheEnd() = interactionRunsToTheEnd("grandma_cat_play")

    @Test
    fun grandmaMilksTheCowToTheEnd() = interactionRunsToTheEnd("milk")

    @Test
    fun grandmaKnitsWithTheCatToTheEnd() {
        val village = TestVillage(Calendar.JULY, actionIds = listOf("clew"))
        val grandma = village.arena.grandma
        assertTrue(village.landscape.runAction("clew"))
        // The knitting scene runs inside her walk to the bench, inside her life chooser.
        var scene: ScriptRunnable? = null
        village.runUntil(2) {
            var s: ScriptRunnable? = grandma.script
            while (s != null && s !is GrandpaKnitScene) s = village.sceneOf(s)
            scene = s
            s != null
        }
        assertNotNull("no knitting scene", scene)
        assertTrue("the knitting did not end", village.runUntil(10) { scene!!.isFinished })
    }
}
