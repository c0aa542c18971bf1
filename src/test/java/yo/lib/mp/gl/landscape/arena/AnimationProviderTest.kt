/*
 * Exercises AnimationProvider as an event bus: listeners subscribe by event name, posts deliver at
 * once or after a delay counted by Tick ticks of the main ticker, and sticky events stay set until
 * removed. The listener records each event it hears as name:flags, so the assertions show both
 * delivery order and which post arrived.
 */
package yo.lib.mp.gl.landscape.arena

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.core.time.Ticker

class AnimationProviderTest {
    private val bus = AnimationProvider()
    private val heard = ArrayList<String>()
    /**
     * Each heard event is stored as its name and flags, so "bark:2" means the delayed post.
     */
    private val listener = AnimationProvider.Listener { heard.add(it.name + ":" + it.flags) }

    @Test
    fun listenersHearTheirNamesAndDelayedEventsComeLater() {
        bus.subscribe("bark", listener)
        // No one subscribes to "meow", so it is dropped.
        bus.post(AnimationProvider.Event("meow", null))
        bus.post(AnimationProvider.Event("bark", null, 1))
        // Delayed by 100 ms: after the 50 ms tick nothing new has arrived; after 60 ms more (110
        // ms in total) it is delivered.
        bus.post(AnimationProvider.Event("bark", null, 2), 100)
        assertEquals(listOf("bark:1"), heard)
        Ticker.main.tick(50)
        assertEquals(listOf("bark:1"), heard)
        Ticker.main.tick(60)
        assertEquals(listOf("bark:1", "bark:2"), heard)

        bus.unsubscribeAll(listener)
        bus.post(AnimationProvider.Event("bark", null, 3))
        // After unsubscribeAll the count stays at 2.
        assertEquals(2, heard.size)
    }

    @Test
    fun aStickyEventStaysSetUntilRemoved() {
        bus.post(AnimationProvider.Event("grandma_bench", null, isSticky = true))
        // A sticky event remains set after it is posted, until removeSticky clears it.
        assertTrue(bus.isSet("grandma_bench"))
        bus.removeSticky("grandma_bench")
        assertFalse(bus.isSet("grandma_bench"))
    }
}
