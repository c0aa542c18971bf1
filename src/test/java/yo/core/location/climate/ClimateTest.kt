/*
 * Checks that a timestamp maps to its calendar season and to how far into that season it lies.
 */
package yo.core.location.climate

import org.junit.Assert.assertEquals
import org.junit.Test

class ClimateTest {
    @Test
    fun aTimeGivesItsCalendarSeasonAndHowFarItHasGone() {
        // 2026-01-15 12:00 UTC: day 45.5 of the 90 days from December 1.
        val (season, fraction) = Climate().sampleAt(1_768_478_400_000L)
        assertEquals("winter", season)
        // 45.5 / 90 is about 0.5056.
        assertEquals(45.5f / 90f, fraction, 1e-4f)
        assertEquals("summer", Climate().sampleAt(1_782_000_000_000L).first)
    }
}
