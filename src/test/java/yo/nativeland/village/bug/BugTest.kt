/*
 * Checks that the arena's bug command adds a bug actor that is disposed within one minute of clock
 * time.
 */
package yo.nativeland.village.bug

import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.lib.mp.gl.actor.Actor
import yo.nativeland.village.TestVillage

class BugTest {
    @After
    fun tearDown() = TestVillage.disposeAll()

    @Test
    fun theBugCommandFliesABugAcrossAndItIsGone() {
        val village = TestVillage(Calendar.JULY)
        village.arena.onCommand("bug", null)
        // last picks the newest bug, the one this command added.
        val bug = village.arena.container.children.filterIsInstance<Actor>().last { it.name == "bug" }
        assertTrue(village.runUntil(1) { bug.isDisposed })
    }
}
