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
        DebugFlags.ignoreActors.value = true
        return TestVillage(month, dailyLife = true)
    }

    private fun TestVillage.dragonflies(): List<Actor> =
        arena.flyers.container.children.filterIsInstance<Actor>().filter { it.name == "dragonfly" }

    /** Ticks in 250 ms steps until [done] holds or [minutes] have passed; true when [done]. */
    private fun TestVillage.waitFor(minutes: Int, done: () -> Boolean): Boolean {
        repeat(minutes * 240) {
            if (done()) return true
            tick(1, 250L)
        }
        return done()
    }

    @Test
    fun theDragonflyCommandFliesADragonflyAcrossAndItIsGone() {
        val village = TestVillage(Calendar.JULY)
        village.arena.onCommand("dragonfly", null)
        val dragonfly = village.arena.container.children.filterIsInstance<Actor>().last { it.name == "dragonfly" }
        assertTrue(village.runUntil(2) { dragonfly.isDisposed })
    }

    @Test
    fun onAWarmSummerDayADragonflyComesWithinFourMinutes() {
        val village = wildVillage(Calendar.JULY)
        assertTrue(village.waitFor(4) { village.dragonflies().isNotEmpty() })
    }

    @Test
    fun noDragonflyComesInWinter() {
        val village = wildVillage(Calendar.JANUARY)
        assertFalse(village.waitFor(5) { village.dragonflies().isNotEmpty() })
    }
}
