package yo.nativeland.village.moroz

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import yo.nativeland.village.flying.advance
import yo.nativeland.village.flying.withVillage

/**
 * The gift-bringers' schedules: Ded Moroz rides in Russia from 20 December to the Old New Year,
 * Santa flies elsewhere from 1 to 26 December; out of season, or out of their region, they wait.
 */
class VisitorSeasonTest {
    /** Who of the two came within half an hour of scheduling at [iso] in [country]. */
    private fun visitorsAt(iso: String, country: String): Set<String> = withVillage(iso, country) { arena ->
        arena.moroz.resumeScheduling()
        arena.santa.resumeScheduling()
        val seen = HashSet<String>()
        advance(30 * 60 * 1000L, stepMs = 30_000) {
            if (arena.moroz.script is MorozRideThrough) seen.add("moroz")
            if (arena.santa.script is SantaFlyThrough) seen.add("santa")
        }
        seen
    }

    @Test
    fun morozRidesInRussiaAtNewYear() {
        assertEquals(setOf("moroz"), visitorsAt("2026-12-31T12:00:00Z", "RU"))
    }

    @Test
    fun santaFliesElsewhereUntilBoxingDay() {
        assertEquals(setOf("santa"), visitorsAt("2026-12-05T12:00:00Z", "US"))
        assertEquals(emptySet<String>(), visitorsAt("2026-12-27T12:00:00Z", "US"))
    }

    /** Whether the ride's sleigh bells are paused now (the sound stand-in keeps it privately). */
    private fun bellsPaused(ride: MorozRideThrough): Boolean {
        val loop = MorozRideThrough::class.java.getDeclaredField("soundLoop").apply { isAccessible = true }.get(ride)
        return rs.lib.mp.sound.SoundChannel::class.java.getDeclaredField("paused").apply { isAccessible = true }.getBoolean(loop)
    }

    @Test
    fun theSleighBellsRingWhileTheRideRunsAndRestWhileItIsPaused() = withVillage("2026-12-31T12:00:00Z", "RU") { arena ->
        val ride = MorozRideThrough()
        arena.moroz.whenLoaded { arena.moroz.runScript(ride) }
        advance(1000)
        assertTrue(ride.isRunning)
        assertFalse(bellsPaused(ride))
        ride.setPaused(true)
        assertTrue(bellsPaused(ride))
        ride.setPaused(false)
        assertFalse(bellsPaused(ride))
    }
}
