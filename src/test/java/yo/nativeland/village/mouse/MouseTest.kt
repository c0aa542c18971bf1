/*
 * Runs mice in a July TestVillage. A mouse started by the "mouse" command must be disposed within
 * 30 simulated minutes, and daily life alone must bring one within 51. Mice are found by name
 * among the arena's children, leaving out disposed ones.
 */
package yo.nativeland.village.mouse

import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.core.DebugFlags
import rs.lib.mp.gl.actor.Actor
import yo.nativeland.village.TestVillage

class MouseTest {
    @After
    fun tearDown() {
        TestVillage.disposeAll()
        // The second test sets this global flag, so it is reset here to keep it from carrying into
        // later tests.
        DebugFlags.ignoreActors.value = false
    }

    private fun TestVillage.mice(): List<Actor> =
        arena.container.children.filterIsInstance<Actor>().filter { it.name == "mouse" && !it.isDisposed }

    @Test
    fun theMouseCommandRunsAMouseUntilItLeaves() {
        val village = TestVillage(Calendar.JULY)
        village.arena.onCommand("mouse", null)
        val mouse = village.mice().last()
        assertTrue(village.runUntilSeconds(30 * 60) { mouse.isDisposed })
    }

    @Test
    fun aMouseComesWithinFiftyMinutes() {
        // Daily life on (mice are not spawned in test mode), without the other actors.
        DebugFlags.ignoreActors.value = true
        val village = TestVillage(Calendar.JULY, dailyLife = true)
        assertTrue(village.runUntilSeconds(51 * 60) { village.mice().isNotEmpty() })
    }
}
