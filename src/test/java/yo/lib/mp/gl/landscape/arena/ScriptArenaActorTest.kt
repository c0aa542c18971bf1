/*
 * Tests the lifecycle of ScriptArenaActor scripts run by an actor. Starting a script inits it and
 * queues an appear request. A child script added as a command runs to its end before the parent's
 * next command, and a later `onStart` call lets the queued commands finish before the script ends.
 * It also covers finishing a script while a child runs, activity checks settled from the innermost
 * script outward, and transition callbacks. The last tests check ArenaActor loading, attaching and
 * detaching.
 */
package yo.lib.mp.gl.landscape.arena

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ScriptArenaActorTest {
    private val fixture = ArenaFixture()
    private val actor = fixture.createActor()

    @Test
    fun aStartedScriptInitsAndAsksToAppear() {
        val script = TestScript("start")
        actor.runScript(script)
        assertEquals(listOf("init"), script.log)
        // `runScript` leaves exactly one request in the arena's queue: an appear request naming
        // this script.
        val request = fixture.arena.requestQueue.requests.single()
        assertEquals("appear", request.type)
        assertTrue(request.script === script)
    }

    @Test
    fun aChildScriptRunsBeforeTheParentsNextCommand() {
        val child = TestScript("child") { addWait(100) }
        var childDone = false
        val parent = TestScript("parent") {
            // The child is added like any command, with a listener that fires when the child
            // finishes.
            add(child) { childDone = true }
            addWait(100)
        }
        actor.runScript(parent)
        fixture.tick(50)
        assertTrue(child.isRunning)
        // Two more 50 ms ticks end the child's wait, finish the child and report `done:script` to
        // the parent, whose own wait has not yet ended.
        fixture.tick(50, steps = 2)
        assertTrue(childDone)
        assertEquals(listOf("init", "done:wait", "finished"), child.log)
        assertEquals(listOf("init", "done:script"), parent.log)
        // The parent's wait needs two further ticks, and then the parent finishes.
        fixture.tick(50, steps = 2)
        assertEquals(listOf("init", "done:script", "done:wait", "finished"), parent.log)
    }

    @Test
    fun aStopRequestExitsAfterTheQueuedCommands() {
        val script = TestScript("exit") { addWait(100) }
        actor.runScript(script)
        // With a wait queued, the script keeps running after `onStart` and stops only once the
        // wait is done.
        script.onStart()
        assertTrue(script.isRunning)
        fixture.tick(50, steps = 3)
        assertFalse(script.isRunning)
        assertEquals(listOf("init", "done:wait", "finished"), script.log)
    }

    @Test
    fun aStopRequestWithNothingQueuedFinishesAtOnce() {
        val script = TestScript("idle")
        actor.runScript(script)
        // With nothing queued, `onStart` finishes the script at once.
        script.onStart()
        assertEquals(listOf("init", "finished"), script.log)
    }

    @Test
    fun finishingCancelsTheChildAndClearsTheQueue() {
        val child = TestScript("child") { addWait(10_000) }
        val parent = TestScript("parent") {
            add(child)
            addWait(100)
        }
        actor.runScript(parent)
        fixture.tick(16)
        // Finishing the parent cancels the running child, which logs "cancelled", and empties the
        // parent's queue.
        parent.finish()
        assertEquals("cancelled", child.log.last())
        assertTrue(parent.commandProcessor.isEmpty())
        assertFalse(parent.isRunning)
    }

    @Test
    fun theInnermostScriptDecidesAnActivityFirst() {
        // The child accepts "pet" and passes on anything else, while the parent rejects
        // everything.
        val child = object : TestScript("child", { addWait(10_000) }) {
            override fun checkActivity(activityId: String) =
                if (activityId == "pet") ActivityResult.ACCEPT else ActivityResult.PASS
        }
        val parent = object : TestScript("parent", { add(child) }) {
            override fun checkActivity(activityId: String) = ActivityResult.REJECT
        }
        actor.runScript(parent)
        fixture.tick(16)
        // "pet" is settled by the child's ACCEPT. "feed" is passed up by the child and settled by
        // the parent's REJECT.
        assertEquals(ActivityResult.ACCEPT, parent.resolveActivity("pet"))
        assertEquals(ActivityResult.REJECT, parent.resolveActivity("feed"))
    }

    @Test
    fun aTransitionWithNoTransitionListStillTellsItsEnd() {
        val script = TestScript("turn")
        actor.runScript(script)
        val finished = ArrayList<Boolean>()
        // Even with no transition list, `onFinish` is called exactly once.
        script.runTransitionAnimations("idle/default", "walk/default", false, onFinish = { finished.add(it) })
        assertEquals(1, finished.size)
    }

    @Test
    fun anActorDisposedBeforeItsLoadIsAppliedIgnoresTheLoad() {
        // An actor built and loaded by hand and disposed between the start of its load and the
        // next tick must end up not loaded.
        val other = ArenaActor(fixture.arena)
        other.name = "other"
        fixture.arena.container.addChild(other)
        other.loadAsync()
        fixture.tick(16)
        other.dispose()
        fixture.tick(16)
        assertFalse(other.isLoaded)
    }

    @Test
    fun aDetachedActorGetsBackItsOwnPlacement() {
        val first = fixture.createActor().apply { name = "first"; scale = 2f }
        val second = fixture.createActor().apply { name = "second"; scale = 3f }
        // Detaching gives each actor back its own scale, 2 and 3, whether it was attached first or
        // last.
        actor.attachActor(first)
        actor.attachActor(second)
        actor.detachActor(first)
        assertEquals(2f, first.scale, 0f)
        actor.detachActor(second)
        assertEquals(3f, second.scale, 0f)
    }

    @Test
    fun anActorAttachedBeforeItLoadsIsAttachedWhenAttachmentsAreAppliedAgain() {
        val item = ArenaActor(fixture.arena)
        item.name = "item"
        fixture.arena.container.addChild(item)
        // The item is attached before `loadAsync`. Two ticks later its load has finished, and
        // `applyAttachments` must then bind it.
        actor.attachActor(item)
        item.loadAsync()
        fixture.tick(16, steps = 2)
        actor.applyAttachments()
        // Reads the spine object's private `slotActors` map by reflection to check that the item
        // sits under the "container" slot.
        val slotActors = actor.spineObject.javaClass.getDeclaredField("slotActors").apply { isAccessible = true }
        assertTrue((slotActors.get(actor.spineObject) as Map<*, *>)["container"] === item)
    }
}
