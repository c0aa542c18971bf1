/*
 * Checks the script lifecycle on private tickers: timed finishes, sub-scripts driven through their
 * parent and reported back to it, cancellation passed on to a running child, the effect of a
 * repeated onStart, and Await.
 */
package rs.lib.mp.script

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.core.time.Ticker

class ScriptTest {

    /**
     * Records each child it is told has finished, in order.
     */
    private class Parent : Script() {
        val children = ArrayList<ScriptRunnable>()
        override fun doChildFinish(child: ScriptRunnable) {
            children.add(child)
        }
    }

    @Test
    fun aTimerScriptFinishesAfterItsDelayOfTicks() {
        val ticker = Ticker()
        val script = TimerScript(100)
        script.setTicker(ticker)
        var heard: ScriptRunnable? = null
        script.onFinishSignal.add { s: ScriptRunnable -> heard = s }

        script.launch()
        // The delay is 100 ms. The script has not finished after 60 ms and has finished after 120
        // ms, and a normal finish leaves isCancelled false.
        ticker.tick(60)
        assertNull(heard)
        ticker.tick(60)

        assertEquals(script, heard)
        assertFalse(script.isCancelled)
    }

    @Test
    fun aSubScriptTicksThroughItsParentAndTellsItWhenDone() {
        val ticker = Ticker()
        val parent = Parent()
        parent.setTicker(ticker)
        parent.launch()
        val child = DelayScript(50)

        // The child is given no ticker. The parent's ticker drives it, so 50 ms finishes it. The
        // parent then hears doChildFinish, clears subScript and keeps running.
        parent.runSubScript(child)
        ticker.tick(50)

        assertTrue(child.isFinished)
        assertEquals(listOf<ScriptRunnable>(child), parent.children)
        assertNull(parent.subScript)
        assertTrue(parent.isRunning())
    }

    @Test
    fun cancellingAParentCancelsItsRunningChildAndStillTellsListeners() {
        val parent = Parent()
        parent.launch()
        val child = DelayedScript(1000)
        parent.runSubScript(child)
        var childCancelled = false
        child.onFinishSignal.add { s: ScriptRunnable -> childCancelled = s.isCancelled }

        // Cancelling the parent must cancel its running child. The child's finish signal still
        // fires, with isCancelled already true.
        parent.cancel()

        assertTrue(childCancelled)
        assertTrue(parent.isCancelled && parent.isFinished)
    }

    @Test
    fun onStartOnlyAsksAScriptToStop() {
        val script = object : Script() {}
        script.launch()

        // onStart on a script that is already running leaves it running and marks it as
        // interrupted and stopped.
        script.onStart()

        assertTrue(script.isRunning && script.isInterrupted && script.isStopped)
    }

    @Test
    fun awaitFinishesWithTheScriptItWaitsFor() {
        val other = Script()
        other.launch()
        val await = ScriptRunnable.Await(other)
        await.launch()
        assertTrue(await.isRunning)

        // The Await finishes as soon as the script it holds finishes.
        other.finish()

        assertTrue(await.isFinished)
    }
}
