/*
 * Tests that `Landscape.runAction` hands each action id and argument on to the arena. It returns
 * true for a known action and false for an unknown one, yet both calls are recorded.
 */
package yo.lib.mp.gl.landscape.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import yo.lib.mp.gl.landscape.arena.ArenaFixture

class LandscapeActionTest {
    @Test
    fun anActionReachesTheArenaWithItsArgument() {
        val fixture = ArenaFixture()
        assertTrue(fixture.landscape.runAction("figure_skate", "grandma"))
        assertFalse(fixture.landscape.runAction("unknown"))
        assertEquals(listOf("figure_skate" to "grandma", "unknown" to null), fixture.commands)
    }
}
