package yo.host

import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.core.CoreFlags
import yo.nativeland.village.TestVillage
import yo.nativeland.village.grandpa.GrandpaKnitScene

/** A typed `clew`, with the village's daily life on as a new user has it. */
class VillageClewTest {
    private val console = VillageConsole(arrayOf("2025-07-15", "ru"))

    @After
    fun tearDown() {
        console.landscape.dispose()
        TestVillage.resetEngine()
    }

    @Test
    fun typedClewHandsItsFlagsToTheKnittingAndTheGameEnds() {
        CoreFlags.isTest = false
        console.start()
        repeat(20) { console.advance(100) }
        assertTrue(console.handle("clew"))
        var scene: GrandpaKnitScene? = null
        var left = 30 * 60 * 1000L
        while ((scene == null || scene.isRunning) && left > 0) {
            console.advance(100)
            left -= 100
            scene = scene ?: console.runningScripts.keys.filterIsInstance<GrandpaKnitScene>().firstOrNull()
        }
        assertNotNull("no knitting", scene)
        // The clew game's flag 1 reaches grandma's knitting scene (she skips the sit-down).
        assertTrue(scene!!.hasFlag(1))
        assertTrue("the knitting did not end", scene.isFinished)
    }
}
