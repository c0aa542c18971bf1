/*
 * Tests that an actor moves toward its `targetX` at the speed its script sets, and stands still
 * when `targetX` is NaN. It uses a command that stays on the queue until the actor's x reaches a
 * mark.
 */
package yo.lib.mp.gl.landscape.arena

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand

class WalkTest {
    private val fixture = ArenaFixture()
    private val actor = fixture.createActor()

    /** Walks toward the side the actor faces until it has passed [x]. */
    private class WalkPast(private val x: Float) : ArenaCommand() {
        override val name2: String get() = "walk"
        override fun onUpdate() {
            // Keeps the command running until the actor's `worldX` reaches x.
            updateUntil(0f) { world.worldX >= x }
        }
    }

    @Test
    fun anActorWalksToItsTargetAtTheScriptsSpeed() {
        actor.worldX = 0f
        actor.direction = 2
        actor.targetX = 1000f
        val walk = WalkPast(200f)
        val script = TestScript("walk") { add(walk) }
        script.setSpeed(100f)
        actor.runScript(script)
        // 100 ms steps: the first one starts the walk, each later one moves 10 units.
        fixture.tick(100, steps = 20)
        assertFalse(walk.finished)
        // At 100 units per second each 100 ms tick moves 10 units, so nineteen moving ticks give
        // 190. The next tick reaches 200 and finishes the walk.
        assertEquals(190f, actor.worldX, 1e-3f)
        fixture.tick(100)
        assertTrue(walk.finished)
        assertEquals(200f, actor.worldX, 1e-3f)
    }

    @Test
    fun withoutATargetTheActorStands() {
        actor.worldX = 0f
        actor.targetX = Float.NaN
        val walk = WalkPast(200f)
        actor.runScript(TestScript("stand") { add(walk) })
        fixture.tick(100, steps = 5)
        // With no target the actor's x stays at 0 and the walk never finishes.
        assertEquals(0f, actor.worldX, 0f)
        assertFalse(walk.finished)
    }
}
