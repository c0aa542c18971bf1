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

    /** Ticks in 250 ms steps until [done] holds or [minutes] have passed; true when [done]. */
    private fun TestVillage.waitFor(minutes: Int, done: () -> Boolean): Boolean {
        repeat(minutes * 240) {
            if (done()) return true
            tick(1, 250L)
        }
        return done()
    }

    @Test
    fun noFlockFliesInWinter() {
        val village = TestVillage(Calendar.JANUARY)
        assertFalse(village.waitFor(20) { village.flocks().isNotEmpty() })
    }

    @Test
    fun aSummerFlockComesWithinFifteenMinutesAndFliesAcross() {
        val village = TestVillage(Calendar.JULY)
        assertTrue(village.waitFor(16) { village.flocks().isNotEmpty() })
        val flock = village.flocks().first()
        assertTrue(village.waitFor(1) { flock.isDisposed })
    }
}
