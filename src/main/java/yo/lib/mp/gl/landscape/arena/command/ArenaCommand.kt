package yo.lib.mp.gl.landscape.arena.command

import kotlin.reflect.KClass
import rs.core.DirectionUtil
import rs.core.event.EventDispatcher
import rs.lib.mp.math.Vector2
import rs.lib.mp.spine.SpineTrackEntry
import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor

abstract class ArenaCommand {
    /**
     * The script
     */
    lateinit var script: ScriptArenaActor

    val script2: ScriptArenaActor get() = script

    /**
     * This is set only by finish().
     */
    var finished: Boolean = false
        private set
// command may be started but it may be decided to stop it. In such case finished should not be set to true
    @set:JvmName("stopRequestedValue")
    var stopRequested = false

    fun isStopRequested(): Boolean = stopRequested

    fun setStopRequested(value: Boolean) {
        stopRequested = value
    }

    /**
     * Abstract command name.
     */
    abstract val name2: String

    /**
     * When a stop has been requested, a true value ends the wait for the current track early
     */
    protected var waitForTrackCompletion: Boolean = true

    val finishedEvent: EventDispatcher = EventDispatcher()

    /** finishedEvent, with its listeners told the command itself. */
    val onFinishSignal = FinishSignal()

    /**
     * CommandFactory.create replaces this with the key the creator was registered under.
     */
    var type: KClass<*> = this::class

    /**
     * Holds the stack trace of the place where the command was created
     */
    val creationException: Exception = Exception()

    fun getCreationTrace(): Throwable = creationException

    open fun start() {
        onStart()
    }

    open fun update(dt: Float) {
        onUpdate(dt)
    }

    fun run() {
        onRun()
    }

    protected open fun onRun() {
    }

    open fun onFinish() {
    }

    open fun onStart() {
    }

    protected open fun onUpdate() {
    }

    /** An update by [dt] seconds; by default [onUpdate]. */
    protected open fun onUpdate(dt: Float) {
        onUpdate()
    }

    /** Frees what the command holds; called once it has finished or was dropped unfinished. */
    open fun dispose() {
    }

    protected open fun onEvent2(id: Int, eventName: String) {
    }

    /**
     * Finish command (request stopped is overridden)
     */
    open fun finish() {
        // A second call does nothing, so finishedEvent fires at most once.
        if (this.finished) return
        // The processor is stopped before the command is marked finished. onFinish then runs
        // before finishedEvent listeners are notified.
        this.script.commandProcessor.stop()
        this.finished = true
        this.onFinish()
        this.finishedEvent.dispatch(this)
    }

    open fun requestStop() {
        this.stopRequested = true
    }

    inner class FinishSignal {
        fun addOnce(listener: (ArenaCommand) -> Unit) {
            finishedEvent.addOnce { listener(this@ArenaCommand) }
        }
    }

    val world: ArenaActor
        get() = this.script.arenaActor

    protected fun updateUntil(xDist: Float, predicate: () -> Boolean) {
        val side = DirectionUtil.toOffset(script.direction2)
        val tx = world.targetX
        // A NaN targetX skips movement, and only the predicate is checked.
        if (!tx.isNaN()) {
            // A target at or below 1e-8, including zero or a negative value, moves at a fixed
            // speed of 6.
            var speed = if (tx > 1e-08f) this.script.actionCommand.speed else 6f
            this.script.actionCommand.moveTo(Vector2(tx * side, 0f), speed, xDist)
        }
        if (predicate()) finish()
    }

    /** Finishes once the animation on [track] has ended (or the track is empty). */
    protected fun simpleStateUpdateWaitTrack(track: Int, dt: Float) {
        val e = script.arenaActor.animTracks[track]
        if (e == null || e.isComplete) finish()
    }

    /**
     * Keeps updating until the given track completes, then calls onFinish and finishes the command
     */
    protected fun waitForTrack(index: Int, xDist: Float, onFinish: () -> Unit = {}) {
        updateUntil(xDist) {
            val e: SpineTrackEntry? = script.arenaActor.trackEntries[index]
            // An empty track slot, a completed entry, or an entry without an animation name ends
            // the wait at once.
            if (e != null && !e.isComplete() && e.getAnimationName() != null && (!stopRequested || !waitForTrackCompletion)) {
                return@updateUntil false
            }
            onFinish()
            true // finish
        }
    }

}
