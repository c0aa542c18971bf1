package yo.nativeland.village.grandma

import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.lib.mp.script.ScriptRunnable
import yo.lib.mp.gl.landscape.context.LandscapeWeather
import yo.nativeland.village.TestVillage
import yo.nativeland.village.grandpa.GrandpaKnitScene
import yo.nativeland.village.human.GoTargetHumanCommand

/** The scenes grandma plays with the cat, the cow and grandpa run to their end. */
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

    @Test
    fun aPairSceneTypedRightAfterAnotherRunsToTheEnd() {
        val village = TestVillage(Calendar.JULY, actionIds = listOf("patty_cake", "photo"))
        // In the same tick: grandpa's part of the first has not started when the second resets him.
        assertTrue(village.landscape.runAction("patty_cake"))
        assertTrue(village.landscape.runAction("photo"))
        assertTrue(village.runsToItsEnd(village.arena.grandpa) { it is GoTargetHumanCommand })
    }

    @Test
    fun grandpasNextSceneStopsTheSledRideBeforeGrandmaSitsOnAndHerDayGoesOn() {
        val village = TestVillage(Calendar.DECEMBER, weather = LandscapeWeather(-5f),
            actionIds = listOf("sled_ride", "axe"))
        val grandma = village.arena.grandma
        assertTrue(village.landscape.runAction("sled_ride"))
        // Grandpa sets out; grandma, reset by the ride, gets her sled script only after his start.
        village.tick(4)
        assertNull("grandma sits on already", grandma.script)
        assertTrue(village.landscape.runAction("axe"))
        assertTrue(village.runUntil(1) { grandma.script is GrandmaWanderScript })
    }
}
