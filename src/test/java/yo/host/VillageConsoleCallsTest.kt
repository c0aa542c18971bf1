package yo.host

import java.io.ByteArrayOutputStream
import java.io.PrintStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.core.CoreFlags
import rs.core.DebugFlags
import yo.nativeland.village.FlagActor
import yo.nativeland.village.TestVillage
import yo.nativeland.village.chicken.Chicken
import yo.nativeland.village.chicken.ChickenScript
import yo.nativeland.village.grandpa.MoodScript
import yo.nativeland.village.interactions.MilkingInteraction

/**
 * The start's other host calls (shots, tracks, the actions panel's buttons and taps, pause and
 * play, touches) and a typed id, with the village's own daily life running, as it does for a user.
 */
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
        val flags = { arena.container.children.count { it is FlagActor } }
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

    @Test
    fun milkTypedWhileGrandmasDayRunsEndsHerMilkingActivity() {
        // Her own day runs, as it does for a user (VillageConsoleTest turns it off).
        CoreFlags.isTest = false
        val console = console("2025-07-15")
        val grandma = console.landscape.arena.grandma
        // Her own day may take her from the milking before its end (which stores its time): then
        // `milk` is typed again.
        repeat(3) {
            if (console.info.getTimestamp("cow_milking_timestamp") != 0L) return@repeat
            val before = grandma.getInteraction()
            assertTrue(console.handle("milk"))
            var left = 2 * 60 * 1000L
            while (left > 0 && grandma.getInteraction().let { it === before || it !is MilkingInteraction || !it.isFinished() }) {
                console.advance(100)
                left -= 100
            }
        }
        assertNotEquals("the milking never ended", 0L, console.info.getTimestamp("cow_milking_timestamp"))
        assertFalse("grandma still goes to milk", grandma.isActivityPending(MilkingInteraction.ACTIVITY))
        console.advance(1_000)
        // The cow's own day may give her another activity by then (the UFO): the milking's is over.
        val cow = console.landscape.arena.cow
        assertFalse("the cow stays in the milking", MilkingInteraction.ACTIVITY in listOf(cow.activity, cow.goingActivity))
    }

    @Test
    fun playAfterAPausePastTheIdleTimeoutRelaunchesTheLives() {
        val console = console("2025-07-15")
        // The chickens come back on a coin toss at each relaunch: five relaunches meet both sides.
        repeat(5) {
            console.handle("pause")
            repeat(390) { console.advance(1_000) }
            out.reset()
            console.handle("play")
            assertTrue(printed().contains("VillageArena.launchActors()"))
            repeat(600) { console.advance(100) }
        }
    }

    @Test
    fun aTouchAtAChickenMakesTheChickensWithin40UnitsRunAtOnceAndTapsNoDoor() {
        val console = console("2025-07-15")
        val arena = console.landscape.arena
        val chickens = { arena.container.children.filter { it is Chicken && it.script is ChickenScript }.map { it as Chicken } }
        // The flock comes out on a coin toss: it is asked again until it comes.
        repeat(60) {
            if (chickens().isEmpty()) arena.chickenFlock.scheduleSpawn()
            console.advance(250)
        }
        val running = { c: Chicken -> (c.script as ChickenScript).commandProcessor.currentCommand }
        val before = chickens().associateWith { running(it) }
        console.handle("touch 500 500")
        assertEquals(before, chickens().associateWith { running(it) })
        console.handle("touch chicken")
        val touch = printed().lines().last { it.startsWith("touch ") }
        assertTrue(touch, "chicken" in touch && "door" !in touch)
        val (x, y) = touch.split(" ").drop(1).take(2).map { it.toFloat() }
        // The chickens near the touch drop what they were doing for the flight; the others graze on.
        val near = chickens().filter { Math.hypot((it.x - x).toDouble(), (it.y - y).toDouble()) < 40 }
        assertTrue(near.isNotEmpty())
        chickens().forEach { assertEquals(it in near, running(it) !== before[it]) }
    }

    @Test
    fun theCoordinatesTooltipAtGrandmaShowsTheGroundWhereSheStands() {
        CoreFlags.isTest = false
        val console = console("2025-07-15")
        val grandma = console.landscape.arena.grandma
        console.handle("coordinates")
        console.advance(100)
        console.handle("touch grandma")
        val (x, z) = printed().lines().last { it.startsWith("tooltip: ") }.removePrefix("tooltip: ").split(", ").map { it.toFloat() }
        // The touch is a unit above her feet: a little farther back on the ground.
        assertEquals(grandma.worldX, x, 2f)
        assertEquals(grandma.worldZ, z, 10f)
    }

    @Test
    fun aTouchAtTheDoorOpensAndClosesItWithGrandpaOutsideAndBringsHimOutWhenInside() {
        // The daily life stays off: grandpa or grandma coming out of the house would take the door's track.
        CoreFlags.isTest = true
        val console = console("2025-07-15")
        val arena = console.landscape.arena
        val playing = { arena.doorScene.spineObject.state.getCurrent(0)?.animationName }
        console.handle("touch door")
        // The touch meets the door alone: the others stand elsewhere.
        assertTrue(printed().trim().lines().last().endsWith("(door, the first of 1): door"))
        val seen = mutableListOf(playing())
        val playUntil = { name: String ->
            repeat(200) {
                if (seen.last() != name) console.advance(100)
                if (seen.last() != playing()) seen.add(playing())
            }
        }
        playUntil("idle_full")
        console.handle("touch door")
        playUntil("idle")
        assertEquals(listOf("open_full", "idle_full", "close_full", "idle"), seen)
        assertTrue(arena.doorScene.actor.isInteractive)

        arena.grandpa.runGrandpaScript(MoodScript(3))
        repeat(1_200) { if (!arena.grandpa.isInside()) console.advance(100) }
        console.handle("touch door")
        assertTrue(arena.grandpa.exitRequested.value)
        // He rests inside 20 s at least; asked out, he comes out at once and may be asked again.
        repeat(30) { if (arena.grandpa.isInside()) console.advance(100) }
        assertFalse(arena.grandpa.isInside() || arena.grandpa.exitRequested.value)
    }
}
