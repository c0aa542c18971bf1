package yo.host

import org.junit.After
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.core.CoreFlags
import yo.nativeland.village.TestVillage
import yo.nativeland.village.cat.CatWanderScript
import yo.nativeland.village.grandpa.GrandpaKnitScene
import yo.nativeland.village.interactions.KnittingInteraction
import yo.nativeland.village.map.VillageLevel

/** A typed `clew`, with the village's daily life on as a new user has it. */
class VillageClewTest {
    private val console = VillageConsole(arrayOf("2025-07-15", "ru"))

    @After
    fun tearDown() {
        console.landscape.dispose()
        TestVillage.resetEngine()
    }

    private fun knitting(): GrandpaKnitScene? = console.runningScripts.keys.filterIsInstance<GrandpaKnitScene>().firstOrNull()

    @Test
    fun typedClewHasTheCatOnTheBenchPlayAndTheGameEnds() {
        CoreFlags.isTest = false
        console.start()
        val arena = console.landscape.arena
        // A stitch of the stand-in's skeleton lasts as long as a knitting loop (a second by default).
        arena.grandma.spineObject.state.setAnimationDuration("bench/knitting/default", 5f)
        repeat(20) { console.advance(100) }
        lateinit var scene: GrandpaKnitScene
        lateinit var knit: KnittingInteraction
        val cat = arena.cat
        // Typed again if grandma's day took her before she sat down to knit (her milking), or took
        // her from the knitting before it ended (grandpa's scenes with her reset her: it is cancelled).
        for (attempt in 1..10) {
            assertTrue(console.handle("clew"))
            repeat(1200) { if (knitting() == null) console.advance(100) }
            scene = knitting() ?: continue
            // The clew game's flag 1 reaches grandma's knitting scene (she skips the sit-down).
            assertTrue(scene.hasFlag(1))
            knit = arena.grandma.getCurrentInteraction() as KnittingInteraction
            // The cat wanders on the bench level, put there as the cat fight's start does; grandma's
            // knitting asks it in.
            cat.reset()
            cat.prepareForScene()
            cat.setLevelId(VillageLevel.Spot.BENCH)
            cat.runScript(CatWanderScript(cat))
            var left = 30 * 60 * 1000L
            while (scene.isRunning && left > 0) {
                console.advance(100)
                left -= 100
            }
            assertTrue("the knitting did not end", scene.isFinished)
            if (!scene.isCancelled) break
        }
        // The interaction's turns drove both (to FINISH after ten steps), and it is over.
        assertTrue("the cat took no part", knit.hasJoined(cat) && knit.hasJoined(arena.grandma))
        assertTrue("the game did not end", knit.isFinished())
        repeat(100) { console.advance(100) }
        assertNotEquals("the cat is still in the knitting", "activity_knit", cat.activity)
        assertNotEquals("grandma is still in the knitting", "activity_knit", arena.grandma.activity)
    }
}
