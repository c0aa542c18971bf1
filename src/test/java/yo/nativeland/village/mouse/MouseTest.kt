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
        DebugFlags.ignoreActors.value = false
    }

    private fun TestVillage.mice(): List<Actor> =
        arena.container.children.filterIsInstance<Actor>().filter { it.name == "mouse" && !it.isDisposed }

    /** Ticks in 250 ms steps until [done] holds or [minutes] have passed; true when [done]. */
    private fun TestVillage.waitFor(minutes: Int, done: () -> Boolean): Boolean {
        repeat(minutes * 240) {
            if (done()) return true
            tick(1, 250L)
        }
        return done()
    }

    @Test
    fun theMouseCommandRunsAMouseUntilItLeaves() {
        val village = TestVillage(Calendar.JULY)
        village.arena.onCommand("mouse", null)
        val mouse = village.mice().last()
        assertTrue(village.waitFor(30) { mouse.isDisposed })
    }

    @Test
    fun aMouseComesWithinFiftyMinutes() {
        // Daily life on (mice are not spawned in test mode), without the other actors.
        DebugFlags.ignoreActors.value = true
        val village = TestVillage(Calendar.JULY, dailyLife = true)
        assertTrue(village.waitFor(51) { village.mice().isNotEmpty() })
    }
}
