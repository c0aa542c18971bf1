package yo.nativeland.village

import java.util.GregorianCalendar
import java.util.TimeZone
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import rs.core.Clock
import rs.core.CoreFlags
import rs.core.thread.ThreadController
import rs.core.time.Ticker
import rs.lib.mp.pixi.Renderer
import rs.lib.mp.pixi.Stage
import rs.lib.mp.script.ScriptRunnable
import yo.lib.mp.gl.landscape.actor.LandscapeActor
import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.lib.mp.gl.landscape.arena.Interaction
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand
import yo.lib.mp.gl.landscape.arena.command.ScriptCommand
import yo.lib.mp.gl.landscape.context.LandscapeContext
import yo.lib.mp.gl.landscape.context.LandscapeWeather
import yo.lib.mp.model.landscape.LandscapeActions
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeManifest
import yo.lib.mp.model.landscape.ui.LandscapeAction
import yo.lib.mp.model.landscape.ui.LandscapeActionCategory
import yo.nativeland.village.human.HumanActor

/**
 * The one village fixture of the tests: a loaded, attached and playing village on the 15th of [month]
 * (Calendar) at [hour] UTC in [country], with [weather], knowing the action ids [actionIds]. Without
 * [dailyLife] the test mode is on: the actors load but start no life of their own, so only commands
 * run scenes. Each test class calls [disposeAll] after each test.
 */
internal class TestVillage(
    month: Int,
    hour: Int = 12,
    weather: LandscapeWeather = LandscapeWeather(22f),
    actionIds: List<String> = emptyList(),
    dailyLife: Boolean = false,
    country: String? = "RU",
) {
    val landscape = VillageLandscape()
    val arena: VillageArena get() = landscape.arena
    val actions = actionIds.map { LandscapeAction(it, false, false, null) }

    init {
        CoreFlags.isTest = !dailyLife
        villages.add(this)
        val time = GregorianCalendar(TimeZone.getTimeZone("UTC")).apply { set(2025, month, 15, hour, 0, 0) }.timeInMillis
        Clock.setTime(time)
        val manifest = LandscapeManifest(LandscapeActions(listOf(LandscapeActionCategory("all", "all", actions))))
        val context = LandscapeContext(time, country)
        context.setWeather(weather)
        landscape.init(context, LandscapeInfo("village", manifest), Renderer(), Stage(), "assets://landscape/village")
        landscape.createLoadTask().start()
        landscape.attach()
        landscape.setPlay(true)
        tick(3)
    }

    fun tick(steps: Int = 1, ms: Long = 50L) = repeat(steps) { Ticker.main.tick(ms) }

    /** The scene a human's wrapper script runs now (the wrapper's current sub-script), if any. */
    fun sceneOf(script: ScriptRunnable?): ScriptRunnable? =
        ((script as? ScriptArenaActor)?.commandProcessor?.currentCommand as? ScriptCommand)?.child

    /** Ticks until [done] or [maxMinutes] of clock time have passed; true when [done]. */
    fun runUntil(maxMinutes: Int = 30, done: () -> Boolean): Boolean = runUntilSeconds(maxMinutes * 60, 50L, done)

    /** Ticks in [stepMs] steps until [done] or [maxSeconds] of clock time have passed; true when [done]. */
    fun runUntilSeconds(maxSeconds: Int, stepMs: Long = 250L, done: () -> Boolean): Boolean {
        repeat((maxSeconds * 1000L / stepMs).toInt()) {
            if (done()) return true
            tick(1, stepMs)
        }
        return done()
    }

    /** Loads [actor] and ticks until it is loaded. */
    fun load(actor: ArenaActor) {
        actor.loadAsync()
        assertTrue(runUntilSeconds(5) { actor.isLoaded })
    }

    /** Runs [command] in a script of its own on [actor]; the animations track 0 shows until that script ends. */
    fun played(actor: ArenaActor, command: ArenaCommand): List<String> {
        load(actor)
        val script = object : ScriptArenaActor("change_pose") {
            override fun onInit() {
                addCommand(command)
            }
        }
        actor.runScript(script)
        val names = ArrayList<String>()
        assertTrue(runUntilSeconds(60, 50L) {
            actor.spineObject.state.getCurrent(0)?.animationName?.let { if (names.lastOrNull() != it) names.add(it) }
            script.isFinished
        })
        return names
    }

    /** Ticks (at most 3 minutes) until a script that [actor] ran and that [matches] has ended. */
    fun runsToItsEnd(actor: LandscapeActor, matches: (ScriptRunnable) -> Boolean): Boolean {
        val seen = LinkedHashSet<ScriptRunnable>()
        return runUntilSeconds(180) {
            seen.addAll(generateSequence(actor.script) { it.subScript })
            seen.any { matches(it) && it.isFinished }
        }
    }

    /**
     * Runs [command] and asserts that it gives [human] an interaction within 2 minutes and that the
     * interaction finishes within 10.
     */
    fun assertInteractionEnds(command: String, human: (VillageArena) -> HumanActor) {
        assertTrue(landscape.runAction(command))
        var interaction: Interaction? = null
        runUntil(2) {
            interaction = human(arena).getInteraction()
            interaction != null
        }
        assertNotNull("no interaction for $command", interaction)
        assertTrue("$command did not end", runUntil(10) { interaction!!.isFinished() })
    }

    companion object {
        val villages = ArrayList<TestVillage>()

        /** Disposes the villages made so far and drops what still ticks or waits to run (after each test). */
        fun disposeAll() {
            villages.forEach { runCatching { it.landscape.dispose() } }
            villages.clear()
            resetEngine()
        }

        /** Stops what a disposed landscape left on the one clock and the one thread. */
        fun resetEngine() {
            Ticker.main.onTick.removeAll()
            repeat(100) { runCatching { ThreadController.main.runPending() } }
            CoreFlags.isTest = false
        }
    }
}
