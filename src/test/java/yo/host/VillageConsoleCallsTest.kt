package yo.host

import java.io.ByteArrayOutputStream
import java.io.PrintStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.core.DebugFlags
import yo.nativeland.village.FlagActor
import yo.nativeland.village.TestVillage

/** The start's other host calls: shots, tracks, and the actions panel's buttons and taps. */
class VillageConsoleCallsTest {
    private val consoles = ArrayList<VillageConsole>()
    private val out = ByteArrayOutputStream()
    private val stdout = System.out

    private fun console(date: String): VillageConsole {
        val console = VillageConsole(arrayOf(date, "ru"))
        consoles.add(console)
        System.setOut(PrintStream(out, true))
        console.start()
        console.advance(2_000)
        out.reset()
        return console
    }

    private fun printed(): String = out.toString()

    @After
    fun tearDown() {
        DebugFlags.ignoreActors.value = false
        DebugFlags.showCoordinatesTooltip.value = false
        System.setOut(stdout)
        consoles.forEach { it.landscape.dispose() }
        TestVillage.resetEngine()
    }

    @Test
    fun eachShotSetsUpItsSceneAndCallsBack() {
        val console = console("2025-12-30")
        for (shot in listOf("village_summer", "village_sunset", "village_new_year", "village_autumn_storm")) {
            console.handle("shot $shot")
            console.advance(1_000)
            assertTrue(shot, printed().contains("shot $shot: done"))
        }
    }

    @Test
    fun eachTrackStartsItsActorsScenes() {
        for ((date, track) in listOf("2025-07-15" to "summer", "2025-10-15" to "autumn", "2025-12-30" to "winter")) {
            val console = console(date)
            val before = console.runningScripts.keys.toList()
            console.handle("track $track")
            console.advance(1_000)
            assertTrue(track, console.runningScripts.keys.any { s -> before.none { it === s } })
        }
    }

    @Test
    fun theButtonsShowAvailabilityAndTheLock() {
        val console = console("2025-07-15")
        console.handle("actions")
        val lines = printed().lines()
        assertTrue(lines.contains("grandpa axe available=true paid=false"))
        assertTrue(lines.contains("grandpa artist available=true paid=true"))
        assertTrue(lines.contains("grandpa ski available=false paid=false"))
    }

    @Test
    fun aTapOrATypedIdRunsAFreeActionWhileAPaidOneOpensTheDialog() {
        for (form in listOf("tap ", "")) {
            val console = console("2025-07-15")
            console.handle("${form}artist")
            console.advance(1_000)
            assertTrue(form, printed().contains("dialog:"))
            assertFalse(form, printed().contains("GrandpaArtistScript"))
            console.handle("${form}axe")
            console.advance(1_000)
            assertTrue(form, printed().contains("grandpa: "))
        }
    }

    @Test
    fun eachDebugSwitchReachesTheVillage() {
        val console = console("2025-07-15")
        val arena = console.landscape.arena
        val flags = { arena.layer.children.count { it is FlagActor } }
        console.handle("nav_graph")
        assertTrue(flags() > 0)
        console.handle("nav_graph")
        assertEquals(0, flags())

        val scripts = {
            with(arena) { listOf(grandpa, grandma, dog, cat, cow, horse, pig, tractor, ufo, yaga, witch, moroz) }.filter { it.script?.isRunning == true }
        }
        console.handle("actor_trace")
        console.handle("ignore_actors")
        repeat(100) { console.advance(100) }
        assertEquals(emptyList<Any>(), scripts())
        console.handle("ignore_actors")
        repeat(100) { console.advance(100) }
        assertTrue(scripts().any { it === arena.grandpa })
        // The new grandpa configured his walk while he loaded, with the trace switch on.
        assertNotNull(arena.grandpa.effect)

        console.handle("coordinates")
        console.advance(100)
        assertTrue(arena.container.isInteractive)
        assertTrue(printed().contains("show_nav_graph: false"))
    }
}
