/*
 * Tests that an ArenaInteraction started with StartMode.BOTH holds two scripts at a barrier until
 * both have reached it, and that stopping the interaction removes the pairing. The anonymous
 * subclass answers each turn request with a wait, a barrier and a callback that stamps the clock
 * time under the script's id, and the `passed` map makes sure each id is served only once. The
 * assertions then compare the two stamps with each other and with the fixture's start time.
 */
package yo.lib.mp.gl.landscape.arena

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.core.Clock
import yo.lib.mp.gl.landscape.arena.command.BarrierCommand
import yo.lib.mp.gl.landscape.arena.command.CallbackCommand
import yo.lib.mp.gl.landscape.arena.command.WaitCommand

class ArenaInteractionTest {
    private val fixture = ArenaFixture()

    @Test
    fun aBarrierHoldsTheFirstScriptUntilThePartnerArrives() {
        // Insertion-ordered map from script id to the clock time its callback ran. A key that is
        // already present also stops that script from being given a second turn.
        val passed = LinkedHashMap<String, Long>()
        val a = TestScript("a") { addWait(10_000) }
        val b = TestScript("b") { addWait(10_000) }
        fixture.createActor().runScript(a)
        fixture.createActor().runScript(b)
        val interaction = object : ArenaInteraction(a, b, StartMode.BOTH) {
            // With waits of 50 ms and 200 ms, both callbacks can only run after the slower side
            // reaches its barrier.
            private fun turn(s: ScriptArenaActor, id: String, waitMs: Long) {
                if (id in passed) return
                s.add(WaitCommand(waitMs))
                s.add(BarrierCommand())
                s.add(CallbackCommand { passed[id] = Clock.currentTimeMillis() })
            }

            override fun onScript(s: ScriptArenaActor) = turn(s, "a", 50)
            override fun onBuildTurn(s: ScriptArenaActor) = turn(s, "b", 200)
        }
        interaction.start()
        // The scripts' own waits are stopped, so both ask the interaction for a turn.
        a.stopAllCommands()
        b.stopAllCommands()
        fixture.tick(20, steps = 20)
        assertEquals(setOf("a", "b"), passed.keys)
        // Equal stamps mean the barrier released both scripts on the same tick. A gap of at least
        // 200 ms from the start means the faster side waited for the slower one.
        assertEquals(passed["a"], passed["b"])
        assertTrue(passed.getValue("a") - ArenaFixture.START_MS >= 200)

        // After `stop` the pair link is gone, and one tick later script a is no longer running.
        interaction.stop()
        assertFalse(a.approachSet.contains(b))
        fixture.tick(20)
        assertFalse(a.isRunning)
    }
}
