/*
 * Tests that LandscapeContext derives season and culture from the moment and the location. Moving
 * the same instant from London to Moscow changes the local month and with it the season, switches
 * the culture, and fires one location delta and one culture change.
 */
package yo.lib.mp.gl.landscape.context

import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.core.event.DeltaEvent

class LandscapeContextTest {
    /** 2026-11-30 22:30 UTC: still November in London, already December in Moscow. */
    private val lateNovember = 1_796_077_800_000L

    @Test
    fun theSeasonFollowsTheMonthAtTheLocation() {
        val context = LandscapeContext(lateNovember, "GB", TimeZone.getTimeZone("Europe/London"))
        assertEquals("autumn", context.moment.getSeasonId())
        assertEquals(Culture.WEST, context.getCulture())

        val deltas = ArrayList<LandscapeContextDelta>()
        var cultureChanges = 0
        context.onChange.add { e: DeltaEvent -> deltas.add(e.delta as LandscapeContextDelta) }
        context.cultureController.onChange.add { _: CultureController -> cultureChanges++ }
        // `setLocation` must raise exactly one change event marked as a location change and
        // exactly one culture-controller change.
        context.setLocation("moscow", "RU", TimeZone.getTimeZone("Europe/Moscow"))

        assertEquals("winter", context.seasonId)
        assertEquals(Culture.RUSSIA, context.getCulture())
        assertTrue(deltas.single().locationChanged)
        assertEquals(1, cultureChanges)
    }
}
