package yo.nativeland.village.flying

import kotlin.reflect.KClass
import org.junit.Assert.assertEquals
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
    /** A village command, the actor it starts, and the type of the script it runs there. */
    private class Run(val command: String, val script: KClass<*>, val actor: (VillageArena) -> ArenaActor)

    /** Gives the commands at once and waits (up to 3 minutes) until each script has run and ended. */
    private fun runToTheirEnds(arena: VillageArena, vararg runs: Run) {
        val started = HashSet<String>()
        val ended = HashSet<String>()
        runs.forEach { assertTrue(it.command, arena.onCommand(it.command, null)) }
        var ms = 0L
        while (ended.size < runs.size && ms < 3 * 60 * 1000L) {
            Ticker.main.tick(200)
            ms += 200
            for (run in runs) {
                val running = run.script.isInstance(run.actor(arena).script)
                if (running) started.add(run.command)
                if (run.command in started && !running) ended.add(run.command)
            }
        }
        val commands = runs.map { it.command }.toSet()
        assertEquals(commands, started)
        assertEquals(commands, ended)
    }

    @Test
    fun visitorsFlyRideAndLand() = withVillage("2026-12-31T12:00:00Z", "RU") { arena ->
        runToTheirEnds(
            arena,
            Run("moroz", MorozRideThrough::class) { it.moroz },
            Run("santa", SantaFlyThrough::class) { it.santa },
            Run("dragon", DragonFlyThrough::class) { it.dragon },
            Run("witch", WitchFlyThrough::class) { it.witch },
            Run("baba_yaga", YagaFlyThrough::class) { it.yaga },
            Run("ufo_flight", FlyThroughActivity::class) { it.ufo },
            Run("stork", StorkArrival::class) { it.storks.adult() },
        )
    }

    @Test
    fun ufoVisitsAndAbductions() {
        withVillage("2026-07-15T12:00:00Z", "RU") { arena ->
            runToTheirEnds(arena, Run("ufo_alien", AlienVisitActivity::class) { it.ufo }, Run("stork_baby", StorkBaby::class) { it.storks.baby() })
        }
        // The UFO takes one villager a visit.
        for (command in listOf("ufo_cat", "ufo_dog", "ufo_cow", "ufo_grandpa")) {
            withVillage("2026-07-15T12:00:00Z", "RU") { arena ->
                runToTheirEnds(arena, Run(command, UfoAbductingActivity::class) { it.ufo })
            }
        }
    }
}
