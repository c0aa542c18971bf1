package yo.nativeland.village.moroz

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import yo.lib.mp.gl.landscape.context.LandscapeContext
import yo.lib.mp.gl.landscape.context.Region

/** Moroz.canAppear and Santa.canAppear read these: Moroz in Russia at New Year, Santa elsewhere at Christmas. */
class VisitorSeasonTest {
    private fun context(iso: String, country: String) =
        LandscapeContext(java.time.Instant.parse(iso).toEpochMilli(), country)

    private fun moroz(c: LandscapeContext) = c.holidays.isMorozSeason() && c.region == Region.RUSSIA
    private fun santa(c: LandscapeContext) = c.holidays.santaSeason.value && c.region != Region.RUSSIA

    @Test
    fun morozRidesInRussiaFromLateDecemberToOldNewYear() {
        assertTrue(moroz(context("2026-12-31T12:00:00Z", "RU")))
        assertTrue(moroz(context("2027-01-14T12:00:00Z", "RU")))
        assertFalse(moroz(context("2027-01-15T12:00:00Z", "RU")))
        assertFalse(moroz(context("2026-12-31T12:00:00Z", "US")))
    }

    @Test
    fun santaFliesOutsideRussiaUntilBoxingDay() {
        assertTrue(santa(context("2026-12-05T12:00:00Z", "US")))
        assertFalse(santa(context("2026-12-27T12:00:00Z", "US")))
        assertFalse(santa(context("2026-12-05T12:00:00Z", "RU")))
    }
}
