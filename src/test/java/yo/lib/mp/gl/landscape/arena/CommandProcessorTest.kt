/*
 * Tests the command queue that each script owns. Commands start strictly in order, each one
 * finishes exactly once, and the script's think hook is asked for more only when the queue runs
 * dry. Commands added while the processor is running a command go to a deferred queue and run
 * after those queued earlier. Stopping lets waits end on their next update, cancelling drops the
 * current command without finishing it, and `enqueueCommand` starts a command at once only when
 * nothing is running.
 */
package yo.lib.mp.gl.landscape.arena

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand
import yo.lib.mp.gl.landscape.arena.command.WaitCommand

class CommandProcessorTest {
    private val fixture = ArenaFixture()
    private val actor = fixture.createActor()

    /**
     * A command that logs its start under its id and finishes inside `start`, so it never spans a
     * tick.
     */
    private class Mark(private val log: MutableList<String>, private val id: String) : ArenaCommand() {
        override val name2: String get() = id
        override fun start() {
            log.add("start:$id")
            finish()
        }
    }

    @Test
    fun commandsRunOneAfterAnotherThenTheScriptThinks() {
        val script = TestScript("queue") {
            addWait(100)
            // The listener passed to `add` runs when Mark finishes, so its log entry falls between
            // `start:a` and `done:a`.
            add(Mark(log, "a")) { log.add("listener:a") }
            addWait(100)
        }
        actor.runScript(script)
        // After 50 ms the first 100 ms wait is still running. After the next 50 ms it ends, and
        // Mark runs within that same tick and hands over to the second wait.
        fixture.tick(50)
        assertEquals(listOf("init"), script.log)
        fixture.tick(50)
        assertEquals(listOf("init", "done:wait", "start:a", "listener:a", "done:a"), script.log)
        // Think is not called while the second wait still holds the queue.
        assertEquals(0, script.thinkCount)
        fixture.tick(100)
        // The queue ran dry on this tick: the script was asked for more, added none, and finished.
        assertEquals(1, script.thinkCount)
        assertEquals("finished", script.log.last())
    }

    @Test
    fun commandsAddedWhileProcessingWaitInTheDeferredQueue() {
        val script = TestScript("deferred")
        script.add(object : ArenaCommand() {
            override val name2: String get() = "adder"
            override fun start() {
                script.add(Mark(script.log, "inner"))
                // While the adder's `start` runs, the inner Mark goes to the deferred queue and
                // not to the main one.
                assertEquals(1, script.commandProcessor.deferredQueue.size)
                finish()
            }
        })
        script.add(Mark(script.log, "outer"))
        actor.runScript(script)
        // A single `process` call runs every queued command here, because each command finishes
        // inside its own `start`.
        script.commandProcessor.process()
        // The command queued before the adder ran comes first.
        assertEquals(listOf("init", "done:adder", "start:outer", "done:outer", "start:inner", "done:inner"), script.log)
    }

    @Test
    fun aRunningCallbackDoesNotCountButAWaitingCommandDoes() {
        val seen = ArrayList<Boolean>()
        val script = TestScript("callback")
        // Each callback records whether the processor reported itself empty at the moment the
        // callback ran.
        script.enqueueCallback { seen.add(script.commandProcessor.isEmpty()) }
        script.enqueueCallback { seen.add(script.commandProcessor.isEmpty()) }
        actor.runScript(script)
        script.commandProcessor.process()
        // The first callback sees the second waiting; the second sees nothing else.
        assertEquals(listOf(false, true), seen)
    }

    @Test
    fun aCommandFinishesOnce() {
        val script = TestScript("once")
        val cmd = WaitCommand(1000)
        var finishes = 0
        // The listener counts the finishes that reach it; the repeated direct `finish` below must
        // not call it a second time.
        script.add(cmd) { finishes++ }
        actor.runScript(script)
        // One tick starts the wait, so the `finish` calls act on a running command.
        fixture.tick(16)
        cmd.finish()
        cmd.finish()
        assertEquals(1, finishes)
        assertTrue(cmd.finished)
    }

    @Test
    fun stopRequestsEndTheCommandsAndTheIdleScriptFinishes() {
        val script = TestScript("stop") {
            addWait(10_000)
            addWait(10_000)
        }
        actor.runScript(script)
        fixture.tick(16)
        script.stopAllCommands()
        // The running wait ends on its next update, the queued one on its first.
        fixture.tick(16, steps = 2)
        assertEquals(listOf("init", "done:wait", "done:wait", "finished"), script.log)
        assertEquals(1, script.thinkCount)
    }

    @Test
    fun cancellingDropsTheRunningCommandWithoutFinishingIt() {
        val script = TestScript("cancel") { addWait(10_000) }
        actor.runScript(script)
        // One tick makes the long wait the current command.
        fixture.tick(16)
        val running = script.commandProcessor.currentCommand!!
        script.commandProcessor.cancelCurrent()
        // `cancelCurrent` leaves `finished` false and still empties the processor.
        assertFalse(running.finished)
        assertTrue(script.commandProcessor.isEmpty())
    }

    @Test
    fun enqueueCommandRunsAtOnceWhenIdleAndQueuesWhenBusy() {
        val script = TestScript("enqueue")
        actor.runScript(script)
        // The script is idle, so Mark starts and finishes synchronously inside `enqueueCommand`.
        script.enqueueCommand(Mark(script.log, "now"))
        assertEquals(listOf("init", "start:now", "done:now"), script.log)
        // The wait now holds the processor, so "later" stays queued and the log stays at three
        // entries until the wait ends 100 ms later.
        script.enqueueCommand(WaitCommand(100))
        script.enqueueCommand(Mark(script.log, "later"))
        assertEquals(3, script.log.size)
        fixture.tick(100)
        assertEquals(listOf("done:wait", "start:later", "done:later"), script.log.subList(3, 6))
    }
}
