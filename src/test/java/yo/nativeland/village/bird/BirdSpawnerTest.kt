package yo.nativeland.village.bird

import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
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
        val village = TestVillage(Calendar.JULY)
        val seen = HashSet<Actor>()
        repeat(620) {
            village.tick()
            seen.addAll(village.birds("crow", "magpie", "pigeon", "sparrow", "nuthatch", "tit"))
        }
        assertTrue("birds: ${seen.size}", seen.size >= 2)
    }
}
