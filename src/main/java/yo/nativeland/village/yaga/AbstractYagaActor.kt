/*
 * Runs a loop of random waits for a flying figure and, after each wait, decides whether it should
 * cross the sky. restart() schedules a DelayScript; when that script finishes uncancelled, its
 * listener calls pickNextAction, which either loads the skeleton and calls the subclass's
 * startFlyThrough or schedules another wait. Subclasses supply the fly-through script and the glow
 * slot names that are lit once the skeleton loads.
 */
package yo.nativeland.village.yaga

import kotlin.random.Random
import kotlin.random.nextLong
import rs.core.event.EventListener
import rs.lib.mp.script.ScriptRunnable
import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.lib.mp.gl.landscape.parts.skeleton.SpineActor
import yo.nativeland.village.VillageArena

abstract class AbstractYagaActor(private val arena: VillageArena) : ArenaActor(arena) {

    companion object {
        // Pause before the next attempt, in milliseconds
        private val delayRange = 120000L..600000L
    }

    /**
     * Cancelled delays are ignored, so disposing or stopping scripts does not start a new
     * decision.
     */
    private val scriptListener = EventListener<ScriptRunnable> { script ->
        if (script.isCancelled) return@EventListener
        pickNextAction()
    }

    private fun scheduleScript() {
        // A disposed actor must not start new scripts.
        if (isDisposed) {
            return
        }
        // The delay is divided by the time speed factor: 300000 ms at speed factor 2 waits 150000
        // ms.
        val script = rs.lib.mp.script.DelayScript((Random.nextLong(delayRange) / rs.core.TimeFactor.speedFactor()).toLong())
        script.setTicker(landscape.renderer.ticker)
        script.onFinishSignal.add(scriptListener)
        runScript(script)
    }

    abstract fun startFlyThrough()

    abstract val glowNames: Array<String>

    private fun pickNextAction() {
        val precipitation = context.weather.precipitation
        // Weather blocks a flight only when precipitation is falling and is not light; dry or
        // light weather passes.
        val weatherAllows = !(precipitation.isFalling() && !precipitation.isLight())
        // Because the sun is below -6 here, flyChance takes its night branch: 0.1 on the special
        // day, otherwise 0.01.
        if (getSunElevation() < -6.0 && weatherAllows && Random.nextFloat() < flyChance) {
            loadAsync { launchFlyThrough(it) }
            return
        }
        scheduleScript()
    }

    private fun launchFlyThrough(spine: SpineActor) {
        startFlyThrough()
    }

    /**
     * After any uncancelled script run by this actor, another wait is scheduled.
     */
    override fun doScriptFinish(script: ScriptRunnable) {
        if (script.isCancelled) return
        scheduleScript()
    }

    /**
     * Sun elevation in (-6, 1] gives 1; otherwise 0.1 on the special day and 0.01 on other days.
     */
    val flyChance: Float
        get() {
            if (getSunElevation() <= 1.0 && getSunElevation() > -6.0) return 1f
            if (isSpecialDay()) return 0.1f
            return 0.01f
        }

    /** Halloween (31 October, local time): night flights are ten times likelier. */
    private fun isSpecialDay(): Boolean {
        val moment = context.moment
        // The calendar uses the moment's own time zone, so the date is local to the scene.
        val c = java.util.Calendar.getInstance(moment.timeZone).apply { timeInMillis = moment.timeMs }
        return c.get(java.util.Calendar.MONTH) == java.util.Calendar.OCTOBER && c.get(java.util.Calendar.DAY_OF_MONTH) == 31
    }

    fun restart() {
        if (isDisposed) {
            return
        }
        scheduleScript()
    }

    /**
     * Glow slots can only be coloured once the skeleton exists.
     */
    override fun onSkeletonLoaded() {
        super.onSkeletonLoaded()
        applyLightColor(glowNames)
    }
}
