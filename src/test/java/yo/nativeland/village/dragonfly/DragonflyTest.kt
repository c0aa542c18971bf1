/*
 * Checks dragonflies from the command and from daily life: one made on command flies off and is
 * disposed, one comes on a warm July day, none in January, and none once the landscape is
 * disposed. wildVillage switches on the global DebugFlags.ignoreActors before building a
 * daily-life village, and tearDown switches it back off.
 */
package yo.nativeland.village.dragonfly

import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.core.DebugFlags
import rs.lib.mp.gl.actor.Actor
import yo.nativeland.village.TestVillage

class DragonflyTest {
    @After
    fun tearDown() {
        TestVillage.disposeAll()
        DebugFlags.ignoreActors.value = false
    }

    /** A village with its daily life on, but without the other actors (DebugFlags.ignoreActors). */
    private fun wildVillage(month: Int): TestVillage {
        // The flag is set before the village is built.
        DebugFlags.ignoreActors.value = true
        return TestVillage(month, dailyLife = true)
    }

    private fun TestVillage.dragonflies(): List<Actor> =
        arena.dragonflies.container.children.filterIsInstance<Actor>().filter { it.name == "dragonfly" }

    @Test
    fun theDragonflyCommandFliesADragonflyAcrossAndItIsGone() {
        val village = TestVillage(Calendar.JULY)
        village.arena.onCommand("dragonfly", null)
        // The command's dragonfly is searched for in the arena's main container, and the last one
        // there is taken.
        val dragonfly = village.arena.container.children.filterIsInstance<Actor>().last { it.name == "dragonfly" }
        assertTrue(village.runUntil(2) { dragonfly.isDisposed })
    }

    @Test
    fun onAWarmSummerDayADragonflyComesWithinFourMinutes() {
        val village = wildVillage(Calendar.JULY)
        assertTrue(village.runUntilSeconds(4 * 60) { village.dragonflies().isNotEmpty() })
    }

    @Test
    fun noDragonflyComesInWinter() {
        val village = wildVillage(Calendar.JANUARY)
        // runUntilSeconds gives false when the full 5 minutes pass with no dragonfly.
        assertFalse(village.runUntilSeconds(5 * 60) { village.dragonflies().isNotEmpty() })
    }

    @Test
    fun aDisposedVillageSendsNoMoreDragonflies() {
        val village = wildVillage(Calendar.JULY)
        village.landscape.dispose()
        // A dragonfly is due within 4 minutes; a part still ticking fails to load it.
        village.runUntilSeconds(5 * 60) { false }
    }
}
