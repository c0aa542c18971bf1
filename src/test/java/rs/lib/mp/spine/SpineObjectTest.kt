/*
 * Loads a skeleton object through its load task on the main ticker. It then checks entry timing on
 * track 0, the queued entry taking over, and keyframe events repeating on each loop at the entry's
 * time scale. Events are logged as text in the order they fire.
 */
package rs.lib.mp.spine

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.core.time.Ticker
import rs.lib.mp.pixi.Renderer

class SpineObjectTest {
    private val obj = SpineObject(RsSpineManager(Renderer()))
    private val events = ArrayList<String>()

    private fun load() {
        // A zero-length main tick runs the load task's pending work before the loaded check.
        SpineObjectLoadTask(obj.spineManager, "assets://x.zip", "default", emptyArray(), obj).start()
        Ticker.main.tick(0)
        assertTrue(obj.isLoaded)
    }

    /**
     * Each event is logged as the animation name, the event type and the event name run together.
     */
    private fun listen(entry: SpineTrackEntry) = entry.setListener { _, type, e, name -> events.add("${e.animationName}:$type$name") }

    @Test
    fun entryCompletesAfterItsDurationThenTheQueuedOneStarts() {
        load()
        obj.state.setAnimationDuration("open", 0.5f)
        val first = obj.setAnimation(0, "open", false)
        val next = obj.setAnimation(0, "idle", false, true)
        listen(first)
        listen(next)
        // With a 0.5 s duration, open is still current at 400 ms. The next 100 ms completes it,
        // and the queued idle entry takes track 0.
        Ticker.main.tick(400)
        assertSame(first, obj.state.getCurrent(0))
        Ticker.main.tick(100)
        assertTrue(first.isComplete)
        assertSame(next, obj.state.getCurrent(0))
        assertEquals(listOf("open:0", "open:3", "idle:0"), events)
    }

    @Test
    fun loopingEntryCompletesAndFiresItsKeyframeEventsEachLoopAtItsTimeScale() {
        load()
        obj.stateData.addEvent("walk", 15, "step")
        val entry = obj.setAnimation(0, "walk", true)
        entry.setTimeScale(2f)
        listen(entry)
        // At a time scale of 2, one 1000 ms tick covers two passes of the walk loop in the
        // expected list. Each pass fires its step event and then completes.
        Ticker.main.tick(1000)
        assertEquals(listOf("walk:0", "walk:5step", "walk:3", "walk:5step", "walk:3"), events)
    }
}
