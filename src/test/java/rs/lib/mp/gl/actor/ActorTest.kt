/*
 * Checks that an actor reports only real direction changes, and that an ActorScript on its own
 * ticker moves its actor until it finishes.
 */
package rs.lib.mp.gl.actor

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.core.time.Ticker
import rs.lib.mp.pixi.DisplayObject

class ActorTest {

    private var changes = 0

    private fun onDirectionChange() {
        changes++
    }

    @Test
    fun aNewDirectionIsToldOnceAndGivesTheSign() {
        val actor = Actor(DisplayObject())
        actor.onDirectionChange.add(::onDirectionChange)

        actor.direction = 1
        // Setting the same value again through the setter must not notify listeners. After remove,
        // the change to 2 is not heard either, so the count stays at 1.
        actor.setDirection(1)
        actor.onDirectionChange.remove(::onDirectionChange)
        actor.direction = 2

        assertEquals(1, changes)
        assertEquals(1f, actor.directionSign)
    }

    @Test
    fun anActorScriptDrivesItsActorOverTicks() {
        val actor = Actor(DisplayObject())
        val ticker = Ticker()
        val script = object : ActorScript(actor) {
            override fun onTick(dt: Long) {
                this.actor.worldX += dt
                if (this.actor.worldX >= 30f) finish()
            }
        }
        // The script runs on a private ticker, not the main one. At 10 ms per tick, worldX reaches
        // 30 on the third tick and finish() is called. The last two ticks must leave it there.
        script.setTicker(ticker)
        script.launch()

        repeat(5) { ticker.tick(10) }

        assertEquals(30f, actor.worldX)
        assertTrue(script.isFinished)
    }
}
