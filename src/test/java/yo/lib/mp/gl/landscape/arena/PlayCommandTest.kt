/*
 * Tests PlayCommand on an actor's spine animation. A repeated play fires its keyframe event once
 * per pass and finishes after the last pass. A looping play finishes at the end of its first loop,
 * or, when it has a wait condition, once that condition holds, while the track entry itself keeps
 * looping.
 */
package yo.lib.mp.gl.landscape.arena

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import yo.lib.mp.gl.landscape.arena.command.PlayCommand

class PlayCommandTest {
    private val fixture = ArenaFixture()
    private val actor = fixture.createActor()

    @Test
    fun aPlayRepeatsThenFinishesAndPassesItsKeyframeEvents() {
        // "wave" lasts the default second, with a keyframe event at frame 15 (0.5 s).
        actor.spineObject.stateData.addEvent("wave", 15, "snd")
        val events = ArrayList<String>()
        val play = PlayCommand("wave").apply {
            repeat = 2f
            setOnEvent { events.add(it) }
        }
        actor.runScript(TestScript("play") { add(play) })
        // After twelve 100 ms ticks only the event of the first pass has fired and the second pass
        // is still under way. Eighteen more ticks carry the play past the second event and the end
        // of both passes.
        fixture.tick(100, steps = 12)
        assertEquals(listOf("snd"), events)
        assertFalse(play.finished)
        fixture.tick(100, steps = 18)
        assertEquals(listOf("snd", "snd"), events)
        assertTrue(play.finished)
    }

    @Test
    fun aLoopingPlayEndsAtItsFirstLoopAndTheEntryLoopsOn() {
        val play = PlayCommand("idle", true)
        actor.runScript(TestScript("once") { add(play); addWait(5000) })
        // Eight ticks leave the first loop unfinished, and four more ticks end it.
        fixture.tick(100, steps = 8)
        assertFalse(play.finished)
        fixture.tick(100, steps = 4)
        assertTrue(play.finished)
        // The next command (a wait) plays nothing, so the looping entry goes on.
        fixture.tick(100, steps = 10)
        assertTrue(actor.spineObject.state.getCurrent(0) === play.entry)
        // A track time above 2 s shows that the same entry kept looping after the command
        // finished.
        assertTrue(checkNotNull(play.entry).trackTime > 2f)
    }

    @Test
    fun aLoopingPlayEndsWhenItsWaitConditionHolds() {
        var done = false
        val play = PlayCommand("idle", true).apply { waitCondition = { done } }
        actor.runScript(TestScript("loop") { add(play) })
        // Three seconds of looping do not finish the play while the condition is false; one tick
        // after the condition turns true, the play finishes.
        fixture.tick(100, steps = 30)
        assertFalse(play.finished)
        done = true
        fixture.tick(100)
        assertTrue(play.finished)
    }
}
