/*
 * Checks when and where the chicken flock appears and grazes in a TestVillage. villageWithFlock
 * keeps scheduling spawns until one takes, because a spawn may fail. spawned and chickens read the
 * flock straight from the arena container. near measures a chicken's distance to a navigation node
 * in the x/z plane. tearDown disposes the villages after each test.
 */
package yo.nativeland.village.chicken

import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.lib.mp.math.Vector2
import yo.nativeland.village.TestVillage

class ChickenFlockTest {
    @After
    fun tearDown() = TestVillage.disposeAll()

    /**
     * Only Chicken children of the arena container count; a chicken without a ChickenScript is
     * listed here but not treated as spawned.
     */
    private fun chickens(village: TestVillage): List<Chicken> = village.arena.container.children.filterIsInstance<Chicken>()

    private fun spawned(village: TestVillage) = chickens(village).any { it.script is ChickenScript }

    /** The village with its flock out: the spawn is a coin toss, so it is asked again until it comes. */
    private fun villageWithFlock(hour: Int = 12): TestVillage {
        // The hour defaults to 12, i.e. midday.
        val village = TestVillage(Calendar.JULY, hour)
        var tries = 0
        // The post-increment lets tries 0 to 59 pass, so there are at most 60 spawn attempts, each
        // followed by 5 ticks; check then throws IllegalStateException if none took.
        while (!spawned(village) && tries++ < 60) {
            village.arena.chickenFlock.scheduleSpawn()
            village.tick(5)
        }
        check(spawned(village))
        return village
    }

    private fun near(village: TestVillage, chicken: Chicken, spot: Int): Boolean {
        val p = village.arena.navigation.getNode(spot).position
        // The node position is a Vector2 of x and z, so a chicken counts as at the spot within 110
        // units there, whatever its height.
        return Vector2(chicken.worldX, chicken.worldZ).sub(p).length() <= 110f
    }

    @Test
    fun noChickensComeOutInWinter() {
        val village = TestVillage(Calendar.JANUARY)
        // Even twenty scheduled spawns followed by twenty ticks of 250 give no scripted chicken in
        // January.
        repeat(20) { village.arena.chickenFlock.scheduleSpawn() }
        village.tick(20, 250)
        assertFalse(spawned(village))
    }

    @Test
    fun atNightTheFlockComesOutAtSpotTwentyEight() {
        val village = villageWithFlock(hour = 22)
        assertTrue(chickens(village).all { near(village, it, 28) })
    }

    @Test
    fun byDayTheFlockGathersAtSpotTwentyFiveAfterItsFirstShowAndHide() {
        val village = villageWithFlock()
        // The first tick (10 min) shows the flock again, the second (7 min later) sends it to graze at 25.
        village.tick(17 * 60 * 4, 250)
        assertTrue(village.runUntilSeconds(60) { chickens(village).all { near(village, it, 25) } })
    }

    @Test
    fun aChickenSentRunningToAnotherSpotGrazesThereNext() {
        val village = villageWithFlock()
        val script = chickens(village).first { it.script is ChickenScript }.script as ChickenScript
        // The spot that is not current is chosen, so the assert below holds only if runTo really
        // changes currentAction.
        val spot = if (script.currentAction == 34) 5 else 34
        script.runTo(spot)
        assertEquals(spot, script.currentAction)
    }
}
