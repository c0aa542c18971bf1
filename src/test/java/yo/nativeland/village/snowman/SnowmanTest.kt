/*
 * Tests the January snowman against the landscape info's "snowman_build_timestamp" key. A snowman
 * counts as recently built for three days after the stamp. Destroying a shown snowman hides it and
 * sets the stamp back to 0.
 */
package yo.nativeland.village.snowman

import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.core.Clock
import yo.nativeland.village.TestVillage

class SnowmanTest {
    @After
    fun tearDown() = TestVillage.disposeAll()

    @Test
    fun aSnowmanCountsAsBuiltForThreeDays() {
        val village = TestVillage(Calendar.JANUARY)
        val snowman = village.arena.snowmanPart.snowman
        assertFalse(snowman.isRecentlyBuilt)
        village.landscape.info.setGmtTimestamp(KEY)
        // Exactly three days after the stamp still counts as recent, and one minute more does not.
        Clock.advance(3 * DAY_MS)
        assertTrue(snowman.isRecentlyBuilt)
        Clock.advance(60_000L)
        assertFalse(snowman.isRecentlyBuilt)
    }

    @Test
    fun aShownSnowmanLivesAndTheDestroyedOneIsHiddenAndForgotten() {
        val village = TestVillage(Calendar.JANUARY)
        val snowman = village.arena.snowmanPart.snowman
        village.landscape.info.setGmtTimestamp(KEY)
        snowman.isVisible = true
        // Twenty ticks give the shown snowman time to start its SnowmanLife script.
        village.tick(20)
        assertTrue(snowman.script is SnowmanLife)
        snowman.runScript(snowman.SnowmanDestroy())
        village.runUntil(1) { !snowman.isVisible }
        assertFalse(snowman.isVisible)
        assertEquals(0L, village.landscape.info.getTimestamp(KEY))
    }

    private companion object {
        const val KEY = "snowman_build_timestamp"
        const val DAY_MS = 24 * 60 * 60 * 1000L
    }
}
