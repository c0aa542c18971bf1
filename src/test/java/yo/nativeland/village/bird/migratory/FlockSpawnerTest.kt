/*
 * Checks that migratory flocks, found as undisposed actors named migratory_birds in the arena
 * container, fly in summer but not in winter. It also checks that a disposed village loads no more
 * of them while the clock runs on.
 */
package yo.nativeland.village.bird.migratory

import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.lib.mp.gl.actor.Actor
import yo.nativeland.village.TestVillage

class FlockSpawnerTest {
    @After
    fun tearDown() = TestVillage.disposeAll()

    private fun TestVillage.flocks(): List<Actor> =
        arena.container.children.filterIsInstance<Actor>().filter { it.name == "migratory_birds" && !it.isDisposed }

    @Test
    fun noFlockFliesInWinter() {
        val village = TestVillage(Calendar.JANUARY)
        // Twenty minutes of clock time in 250 ms steps pass in January without a single flock.
        assertFalse(village.runUntilSeconds(20 * 60) { village.flocks().isNotEmpty() })
    }

    @Test
    fun aSummerFlockComesWithinFifteenMinutesAndFliesAcross() {
        val village = TestVillage(Calendar.JULY)
        // A July flock must appear within sixteen minutes, a minute more than the spawner's
        // fifteen-minute window.
        assertTrue(village.runUntilSeconds(16 * 60) { village.flocks().isNotEmpty() })
        val flock = village.flocks().first()
        // The flock must cross and be disposed within one more minute.
        assertTrue(village.runUntilSeconds(1 * 60) { flock.isDisposed })
    }

    @Test
    fun aDisposedVillageSendsNoMoreFlocks() {
        val village = TestVillage(Calendar.JULY)
        village.landscape.dispose()
        // A summer flock is due within 15 minutes; a spawner still ticking fails to load it.
        village.runUntilSeconds(16 * 60) { false }
    }
}
