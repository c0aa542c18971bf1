package yo.nativeland.village.bird

import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.core.time.Ticker
import rs.lib.mp.gl.actor.Actor
import yo.nativeland.village.TestVillage

class BirdSpawnerTest {
    @After
    fun tearDown() = TestVillage.disposeAll()

    private fun TestVillage.birds(vararg names: String): List<Actor> =
        arena.container.children.filterIsInstance<Actor>().filter { it.name in names && !it.isDisposed }

    @Test
    fun theCrowCommandFliesACrowAcrossAndItIsGone() {
        val village = TestVillage(Calendar.JULY)
        village.arena.onCommand("crow", null)
        assertTrue(village.runUntil(1) { village.birds("crow", "magpie").isNotEmpty() })
        val bird = village.birds("crow", "magpie").first()
        assertTrue(village.runUntil(1) { bird.isDisposed })
    }

    @Test
    fun aBirdFliesAtLaunchAndAnotherWithinHalfAMinute() {
        val seen = HashSet<Actor>()
        // Looked at on each tick from the first, the village's own loading ticks too: the launch bird
        // may have flown out by their end.
        Ticker.main.onTick.add { _: Long ->
            TestVillage.villages.lastOrNull()?.let { seen.addAll(it.birds("crow", "magpie", "pigeon", "sparrow", "nuthatch", "tit")) }
        }
        val village = TestVillage(Calendar.JULY)
        repeat(620) { village.tick() }
        assertTrue("birds: ${seen.size}", seen.size >= 2)
    }

    @Test
    fun aDisposedVillageSendsNoMoreBirds() {
        val village = TestVillage(Calendar.JULY)
        village.landscape.dispose()
        // The spawner's next bird is due within 30 s; a spawner still ticking fails to load it.
        repeat(620) { village.tick() }
    }
}
