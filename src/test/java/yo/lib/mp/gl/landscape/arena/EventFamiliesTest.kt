/*
 * Tests that an AnimationProvider delivers an event, whether posted as an AnimationProvider.Event
 * or as an EventHub.Event, to both an EventHub listener and an ArenaEvents listener subscribed
 * under the same name.
 */
package yo.lib.mp.gl.landscape.arena

import org.junit.Assert.assertEquals
import org.junit.Test

class EventFamiliesTest {
    @Test
    fun listenersOfEveryFamilyReadTheEventsTheProviderSends() {
        val bus = AnimationProvider()
        val heard = ArrayList<String>()
        val hub = object : EventHub.Listener<EventHub.Event> {
            override fun onEvent(event: EventHub.Event) {
                heard.add("hub:" + event.name + ":" + event.value)
            }
        }
        val any = object : ArenaEvents.Listener {
            override fun onEvent(value: Any?) {
                val event = value as ArenaEvents.Event
                heard.add("any:" + event.type + ":" + event.result)
            }
        }
        bus.subscribe("interaction_response", hub)
        bus.subscribe("interaction_response", any)
        // Each post reaches both listeners in subscription order before the next post runs, which
        // gives the four entries asserted below.
        bus.post(AnimationProvider.Event("interaction_response", null, 1))
        bus.post(EventHub.Event("interaction_response", null, 0))
        assertEquals(listOf("hub:interaction_response:1", "any:interaction_response:1", "hub:interaction_response:0", "any:interaction_response:0"), heard)
    }
}
