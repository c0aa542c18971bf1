package yo.nativeland.village.moroz

import kotlin.random.Random
import kotlin.random.nextLong
import rs.core.Range
import rs.core.TimeContext
import rs.core.event.EventListener
import rs.lib.mp.script.DelayedScript
import rs.lib.mp.script.ScriptRunnable
import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.lib.mp.gl.landscape.context.LandscapeContext
import yo.nativeland.village.VillageArena

abstract class Ded(arena: VillageArena) : ArenaActor(arena) {

    companion object {
        val glowOffset = Range(-200f, 150f)

        val glowAnimNames = arrayOf("0", "glow")

        /**
         * Milliseconds, so 1 to 5 minutes before speed scaling.
         */
        private val delayRange = 60_000L..300_000L
        private val minDelay = 10_000L
    }

    val villageArena = arena

    init {
        isInteractive = true
    }

    /**
     * A cancelled delay ends the chain without another attempt.
     */
    private val scriptListener = object : EventListener<ScriptRunnable> {
        override fun onEvent(value: ScriptRunnable) {
            if (value.isCancelled) {
                return
            }
            tryAppear()
        }
    }

    private fun scheduleScript(millis: Long) {
        // A disposed actor stops rescheduling, which ends the loop.
        if (this.isDisposed) {
            return
        }
        val script = DelayedScript(millis)
        script.setTicker(landscape.renderer.ticker)
        script.onFinishSignal.add(scriptListener)
        runScript(script)
    }

    private fun scheduleRandom() {
        // Example: a draw of 120000 at speed 2 gives 60000. It is halved to 30000 when no gift is
        // active, so visits come sooner.
        val delay: Long = (Random.nextLong(delayRange) / TimeContext.speed).toLong().let {
            if (!villageArena.giftRegistry.hasActiveGift()) {
                (it * 0.5f).toLong()
            } else {
                it
            }
        }
        // Never wait less than 10 seconds, however high the speed.
        scheduleScript(if (delay < minDelay) minDelay else delay)
    }

    private fun tryAppear() {
        if (context.isPaused || !canAppear()) {
            // Retry after a fixed 5 minutes, not scaled by speed.
            scheduleScript(300000L)
            return
        }
        // Always appears with priority, otherwise half the time.
        if (Random.nextFloat() < appearChance) {
            // onAppear waits until the actor's assets are loaded.
            whenLoaded { onAppear() }
        } else {
            scheduleRandom()
        }
    }

    /**
     * Any script that finishes without being cancelled restarts the random schedule, unless its
     * finish already started the next one (a delay's end runs tryAppear first, which starts the
     * visit or the next delay; rescheduling then would cancel that at once).
     */
    override fun doScriptFinish(script: ScriptRunnable) {
        if (script.isCancelled || this.script != null) {
            return
        }
        scheduleRandom()
    }

    /** The landscape does not play (the host paused it). */
    private val LandscapeContext.isPaused: Boolean
        get() = !landscape.isPlay

    /** Names the actor is known by besides its name. */
    val labels = ArrayList<String>()

    /** How long, in ms, the Snegurka animation (track 3) plays; the gift drop is timed by it. */
    val duration: Float
        get() = spineObject.state.getAnimationDuration("moroz/snegurka") * 1000f

    /** How far the visitor strays from its line while riding (kept as set). */
    var walkRange = 0f

    /** Shows the debug pivot of the skeleton. */
    @set:JvmName("assignShowPivots")
    var showPivots = false
        set(value) {
            field = value
            setShowPivots(value)
        }

    /** The actor's look changed (skin, line): its colours are worked out again. */
    fun updateSignal() {
        updateColorTransform()
    }

    /** A visitor with priority always appears when its turn comes; none has it by default. */
    protected open fun hasPriority(): Boolean = false

    val appearChance: Float
        get() = if (hasPriority()) 1f else 0.5f

    protected abstract fun canAppear(): Boolean

    abstract fun onAppear()

    fun resumeScheduling() {
        if (this.isDisposed) {
            return
        }
        scheduleRandom()
    }
}
