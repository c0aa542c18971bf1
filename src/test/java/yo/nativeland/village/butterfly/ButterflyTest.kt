/*
 * Checks that the butterfly and firefly commands each add a butterfly actor that is disposed
 * within five minutes of clock time.
 */
package yo.nativeland.village.butterfly

import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.lib.mp.gl.actor.Actor
import yo.nativeland.village.TestVillage

class ButterflyTest {
    @After
    fun tearDown() = TestVillage.disposeAll()

    /** Runs [command] and waits until its butterfly has flown off and is gone. */
    private fun flightEnds(command: String): Boolean {
        val village = TestVillage(Calendar.JULY)
        village.arena.onCommand(command, null)
        // Both commands add an actor named butterfly, and last picks the one just added.
        val butterfly = village.arena.container.children.filterIsInstance<Actor>().last { it.name == "butterfly" }
        return village.runUntil(5) { butterfly.isDisposed }
    }

    @Test
    fun theButterflyCommandFliesAButterflyOff() {
        assertTrue(flightEnds("butterfly"))
    }

    @Test
    fun theFireflyCommandFliesAFireflyOff() {
        assertTrue(flightEnds("firefly"))
    }
}
