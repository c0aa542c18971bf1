package yo.nativeland.village.flying

import org.junit.Assert.assertTrue
import org.junit.Test
import rs.core.time.Ticker
import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.nativeland.village.VillageArena
import yo.nativeland.village.dragon.DragonFlyThrough
import yo.nativeland.village.moroz.MorozRideThrough
import yo.nativeland.village.moroz.SantaFlyThrough
import yo.nativeland.village.stork.StorkArrival
import yo.nativeland.village.stork.StorkBaby
import yo.nativeland.village.ufo.AlienVisitActivity
import yo.nativeland.village.ufo.FlyThroughActivity
import yo.nativeland.village.ufo.UfoAbductingActivity
import yo.nativeland.village.yaga.WitchFlyThrough
import yo.nativeland.village.yaga.YagaFlyThrough

/** Each village command that starts a visitor runs the visitor's script to its end. */
class VisitorCommandsTest {
    /** Runs [command] and waits (up to 3 minutes) until a script of type [S] has run on the actor and ended. */
    private inline fun <reified S> runsToItsEnd(command: String, iso: String = "2026-12-31T12:00:00Z", country: String = "RU", crossinline actor: (VillageArena) -> ArenaActor) {
        withVillage(iso, country) { arena ->
            val visitor = actor(arena)
            assertTrue(arena.onCommand(command, null))
            var started = false
            var ended = false
            var ms = 0L
            while (!ended && ms < 3 * 60 * 1000L) {
                Ticker.main.tick(200)
                ms += 200
                val running = visitor.script is S
                if (running) started = true
                if (started && !running) ended = true
            }
            assertTrue("$command started", started)
            assertTrue("$command ended", ended)
        }
    }

    @Test
    fun giftBringers() {
        runsToItsEnd<MorozRideThrough>("moroz") { it.moroz }
        runsToItsEnd<SantaFlyThrough>("santa", country = "US") { it.santa }
    }

    @Test
    fun nightFlyers() {
        runsToItsEnd<DragonFlyThrough>("dragon") { it.dragon }
        runsToItsEnd<DragonFlyThrough>("gorynych") { it.dragon }
        runsToItsEnd<WitchFlyThrough>("witch") { it.witch }
        runsToItsEnd<YagaFlyThrough>("baba_yaga") { it.yaga }
    }

    @Test
    fun ufoVisits() {
        runsToItsEnd<FlyThroughActivity>("ufo_flight") { it.ufo }
        runsToItsEnd<AlienVisitActivity>("ufo_alien") { it.ufo }
    }

    @Test
    fun ufoAbductions() {
        runsToItsEnd<UfoAbductingActivity>("ufo_cat") { it.ufo }
        runsToItsEnd<UfoAbductingActivity>("ufo_dog") { it.ufo }
        runsToItsEnd<UfoAbductingActivity>("ufo_cow") { it.ufo }
        runsToItsEnd<UfoAbductingActivity>("ufo_grandpa") { it.ufo }
    }

    @Test
    fun storks() {
        runsToItsEnd<StorkArrival>("stork") { it.storks.adult() }
        runsToItsEnd<StorkBaby>("stork_baby") { it.storks.baby() }
    }
}
