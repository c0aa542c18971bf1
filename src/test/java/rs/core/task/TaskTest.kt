/*
 * Drives tasks through the shared main ticker. LoadTask posts its finish to the thread controller,
 * so a started task stays running until the next tick runs posted work. The tests check how a task
 * finishes: the order of its callbacks and how it reports errors and cancellation. They also cover
 * composites that run children in turn or in parallel, a watcher, and delay and wait tasks timed
 * by ticks.
 */
package rs.core.task

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.core.RsError
import rs.core.time.Ticker

class TaskTest {

    /** Finishes on the next tick, with [error] if one is given. */
    private class LoadTask(private val failure: RsError? = null) : Task() {
        override fun doStart() {
            // Posting defers done() or errorFinish() to the next main tick, so the tests can
            // observe the running state first.
            threadController.post { if (failure == null) done() else errorFinish(failure) }
        }
    }

    @After
    fun drain() {
        // Runs any work still posted by a test, so it cannot fire during the next test's ticks.
        Ticker.main.tick(0)
    }

    @Test
    fun aTaskFinishesOnceAndTellsCallbackFunctionAndSignalInOrder() {
        val task = LoadTask()
        val heard = ArrayList<String>()
        task.onFinishCallback = object : Task.Callback {
            override fun onFinish(event: TaskEvent) {
                heard.add("callback")
                assertSame(task, event.getTask())
            }
        }
        task.onFinishCallbackFun = { heard.add("fun") }
        task.onFinishSignal.add { _: TaskEvent -> heard.add("signal") }

        task.start()
        assertTrue(task.isRunning)
        Ticker.main.tick(16)
        // The tick already finished the task through its posted done(). This second call must not
        // notify anyone again, so heard keeps one entry per listener, in the order callback, fun,
        // signal.
        task.done()

        assertEquals(listOf("callback", "fun", "signal"), heard)
        assertTrue(task.isSuccess)
        assertNull(task.error)
    }

    @Test
    fun errorAndCancelFinishWithoutSuccess() {
        val failing = LoadTask(RsError("io", "no file"))
        failing.start()
        Ticker.main.tick(16)
        assertEquals("io", failing.error?.code)
        assertFalse(failing.isSuccess())

        val cancelled = LoadTask()
        cancelled.start()
        // cancel() comes before any tick, so the posted finish has not run yet when the task is
        // cancelled.
        cancelled.cancel()
        assertTrue(cancelled.isFinished && cancelled.isCancelled && !cancelled.isSuccess)
    }

    @Test
    fun compositeRunsSuccessiveChildrenInTurnAndTakesAChildError() {
        val first = LoadTask()
        val second = LoadTask(RsError("net"))
        val composite = CompositeTask()
        composite.add(first, false, "successive")
        composite.add(second, false, "successive")

        // The successive children run in turn. The first finishes on the first tick, which starts
        // the second, and the second's error finishes the composite on the next tick.
        composite.start()
        assertTrue(first.isRunning && !second.isStarted)
        Ticker.main.tick(16)
        assertTrue(second.isRunning)
        Ticker.main.tick(16)

        assertTrue(composite.isFinished)
        assertEquals("net", composite.error?.code)
    }

    @Test
    fun compositeWaitsForAChildAddedByAnotherChildsCallback() {
        val late = LoadTask()
        val first = LoadTask()
        val composite = CompoundTask()
        // The first child's finish adds late during the first tick.
        first.setOnFinishCallbackFun { composite.add(late) }
        composite.add(first)

        composite.start()
        Ticker.main.tick(16)
        // late was added but has not finished, so the composite must still be open; late finishes
        // on the second tick.
        assertFalse(composite.isFinished)
        Ticker.main.tick(16)

        assertTrue(composite.isSuccess)
    }

    @Test
    fun aWatcherFinishesWhenTheTasksItWasGivenFinish() {
        val a = LoadTask().apply { start() }
        val b = LoadTask().apply { start() }
        val watcher = CompositeTask()
        // In watcher mode the composite is handed tasks that are already running and finishes once
        // they have finished. null is passed between them to addOrNot.
        watcher.setWatcher(true)
        var finished = false
        watcher.setOnFinishCallbackFun { finished = true }
        watcher.addOrNot(a)
        watcher.addOrNot(null)
        watcher.addOrNot(b)

        Ticker.main.tick(16)

        assertTrue(finished)
    }

    @Test
    fun delayAndWaitTasksFollowTheClock() {
        val delay = DelayTask(100)
        val wait = WaitTask(delay)
        var result: Boolean? = null
        // The delay needs 100 ms. It is still pending after 60 ms and over after 120 ms, and the
        // wait task then reports true.
        Task.start(wait) { result = it }

        Ticker.main.tick(60)
        assertNull(result)
        Ticker.main.tick(60)

        assertEquals(true, result)
    }
}
