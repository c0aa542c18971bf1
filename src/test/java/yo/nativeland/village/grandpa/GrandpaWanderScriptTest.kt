/*
 * Checks grandpa's wander chooser and two of his scenes. picks calls the private pickRandomActor
 * 300 times in a village set for a season, hour and weather, and gathers the classes it returns.
 * The tests then assert which scenes appear and which never do. run starts a scene on a loaded
 * grandpa; the mowing and coffee tests then follow his first animation track and wait for the
 * scene to finish.
 */
package yo.nativeland.village.grandpa

import java.util.Calendar
import kotlin.reflect.KClass
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import yo.nativeland.village.TestVillage
import yo.lib.mp.gl.landscape.context.LandscapeWeather
import yo.nativeland.village.human.HumanAction

/** The wander chooser's random pick of grandpa's next scene, by season and time of day. */
class GrandpaWanderScriptTest {
    @After
    fun tearDown() = TestVillage.disposeAll()

    /** The kinds of scene 300 picks of the chooser give in [village]. */
    private fun picks(village: TestVillage): Set<KClass<*>> {
        val grandpa = village.arena.grandpa
        village.load(grandpa)
        val chooser = GrandpaWanderScript()
        // Grandpa's chooser is bound through actor, where grandma's uses setSubject.
        chooser.actor = grandpa
        val pick = RandomActivityBase::class.java.getDeclaredMethod("pickRandomActor").apply { isAccessible = true }
        // Null picks are dropped and a set is kept, so a scene counts as present if any one of 300
        // picks returns it.
        return (1..300).mapNotNull { pick.invoke(chooser) as HumanAction? }.map { it::class }.toSet()
    }

    @Test
    fun winterPicksTheWinterScenesAndNoSummerOnes() {
        // A -10 degree January admits skiing and ice fishing and excludes mowing, summer fishing
        // and swimming.
        val picks = picks(TestVillage(Calendar.JANUARY, weather = LandscapeWeather(-10f)))
        assertTrue(GrandpaSki::class in picks)
        assertTrue(GrandpaWinterFishing::class in picks)
        assertFalse(GrandpaMowScene::class in picks)
        assertFalse(GrandpaFishScript::class in picks)
        assertFalse(GrandpaSwimming::class in picks)
    }

    @Test
    fun aSummerDayPicksTheSummerScenesAndNoWinterOnes() {
        // Midday at 28 degrees admits mowing and sunbathing and excludes every snow and ice scene.
        val picks = picks(TestVillage(Calendar.JULY, hour = 12, weather = LandscapeWeather(28f)))
        assertTrue(GrandpaMowScene::class in picks)
        assertTrue(GrandpaSunbathe::class in picks)
        assertFalse(GrandpaSki::class in picks)
        assertFalse(GrandpaIceSkating::class in picks)
        assertFalse(SnowmanScene::class in picks)
    }

    @Test
    fun aSummerNightPicksNoDaylightScene() {
        // Same weather at hour 1: the daylight scenes seen at noon drop out.
        val picks = picks(TestVillage(Calendar.JULY, hour = 1, weather = LandscapeWeather(28f)))
        assertFalse(GrandpaMowScene::class in picks)
        assertFalse(GrandpaSunbathe::class in picks)
    }

    @Test
    fun rainLeavesOnlyTheScenesForAnyWeather() {
        // Rain at 18 degrees excludes fishing, coffee and swimming, each of which is allowed in
        // dry weather.
        val picks = picks(TestVillage(Calendar.JULY, weather = LandscapeWeather(18f, "rain")))
        assertFalse(GrandpaFishScript::class in picks)
        assertFalse(CoffeeScene::class in picks)
        assertFalse(GrandpaSwimming::class in picks)
    }

    /** Runs [scene] on a loaded grandpa in [village]. */
    private fun run(village: TestVillage, scene: yo.lib.mp.gl.landscape.arena.ScriptArenaActor): Grandpa {
        val grandpa = village.arena.grandpa
        village.load(grandpa)
        // The scene goes through runGrandpaScript, not the chooser.
        grandpa.runGrandpaScript(scene)
        return grandpa
    }

    @Test
    fun theMowingStartsBetweenTheEndsOfItsPathAndEnds() {
        val village = TestVillage(Calendar.JULY, weather = LandscapeWeather(20f))
        val scene = GrandpaMowScene()
        val grandpa = run(village, scene)
        // Nodes 0 and 2 are the ends of the mowing path; a node's position.y holds the depth z.
        val z0 = grandpa.navGraph.getNode(0).position.y
        val z2 = grandpa.navGraph.getNode(2).position.y
        assertTrue("no mowing", village.runUntilSeconds(120) { grandpa.animNames[0].startsWith("mow/mow") })
        // minOf and maxOf make the range hold whichever end lies nearer.
        assertTrue("mows at z ${grandpa.worldZ}, not between $z0 and $z2", grandpa.worldZ in minOf(z0, z2)..maxOf(z0, z2))
        assertTrue("the mowing did not end", village.runUntil(10) { scene.isFinished })
    }

    @Test
    fun aCoffeeBreakLeavesTheHouseAndWalksToTheBench() {
        val village = TestVillage(Calendar.JULY)
        val scene = CoffeeScene()
        val grandpa = run(village, scene)
        // The coffee break counts as under way once the first animation track plays
        // "coffee/walk_to_bench".
        assertTrue("no walk to the bench", village.runUntilSeconds(120) { grandpa.animNames[0] == "coffee/walk_to_bench" })
        assertTrue("the coffee break did not end", village.runUntil(10) { scene.isFinished })
    }
}
