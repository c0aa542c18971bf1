/*
 * Checks the main ticker's order of work against the global clock, a repeating timer, and the UTC
 * calendar reads of TimeUtil.
 */
package rs.core.time

import org.junit.Assert.assertEquals
import org.junit.Test
import rs.core.Clock
import rs.core.getMainThreadController

class ClockTest {

    @Test
    fun theMainTickerMovesTheClockThenRunsPostedWorkThenTellsListeners() {
        Clock.setTime(1_000)
        val order = ArrayList<String>()
        val listener: (Long) -> Unit = { dt -> order.add("tick $dt at ${TimeUtil.now()}") }
        Ticker.main.onTick.add(listener)
        getMainThreadController().post {
            order.add("posted at ${Time.currentMillis()}")
            getMainThreadController().post { order.add("posted later") }
        }

        // Expected per tick: the clock moves first (1000 + 16 = 1016), then posted work runs, then
        // onTick listeners. Work posted from inside posted work waits for the next tick, when the
        // clock reads 1032.
        Ticker.main.tick(16)
        Ticker.main.tick(16)
        Ticker.main.onTick.remove(listener)

        assertEquals(listOf("posted at 1016", "tick 16 at 1016", "posted later", "tick 16 at 1032"), order)
    }

    @Test
    fun aTimerRepeatsWithItsCurrentDelayUntilStopped() {
        val timer = Timer(100)
        var count = 0
        timer.onTick.add { t: Timer ->
            count++
            t.setDelay(40)
        }
        timer.start()

        // With 20 ms ticks the timer first fires at 100 ms and sets its delay to 40. It fires
        // again at 140 and 180 ms, and stop() at 200 ms leaves a count of 3.
        repeat(10) { Ticker.main.tick(20) }
        timer.stop()
        repeat(10) { Ticker.main.tick(20) }

        assertEquals(3, count)
    }

    @Test
    fun calendarReadsAreUtc() {
        val t = TimeUtil.toTimeMillis("2026-01-31T23:30:00Z")
        // Hour 23 and zero-based month 0 are read in UTC. compare with false treats times ten
        // minutes apart as equal, and a null string gives 0.
        assertEquals(23, TimeUtil.getHours(t))
        assertEquals(0, TimeUtil.getMonth(t))
        assertEquals(0, TimeUtil.compare(t, t + 10 * 60_000, false))
        assertEquals(0L, TimeUtil.toTimeMillis(null))
    }
}
