/*
 * Moves an actor along x while a looping fly animation plays, deriving x from animation progress
 * so that each completed loop covers durationMs * speed of scaled distance. start plays the
 * looping track, records the start x and the per-loop duration, and listens for loop ends. update
 * recomputes x each frame, runs an optional flap timer and finishes once the actor passes its
 * target. The track listener counts loops and finishes at the maximum.
 */
package yo.nativeland.village.flying

import kotlin.math.sign
import rs.core.CoreScale
import rs.core.DirectionUtil
import rs.core.event.TypedSignal
import rs.lib.mp.spine.SpineTrackEntry
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand
import yo.lib.mp.gl.landscape.parts.skeleton.TrackEntryOptions

abstract class LoopFlyCommand(animationName: String, private val speed: Float) : ArenaCommand() {
    /**
     * Assigned in start; update, and so updateWorldX, must not run before start, or reading this
     * lateinit throws.
     */
    private lateinit var track: SpineTrackEntry
    /**
     * Only the passed-target check in update sets this to "offscreen"; finishing by loop count
     * leaves it null.
     */
    var exitReason: String? = null
        private set

    override val name2: String
        get() = "fly"
    protected var trackIndex: Int = 0
        /**
         * Renamed on the JVM so that the property setter does not clash with the setTrackIndex
         * function below.
         */
        @JvmName("assignTrackIndex") set
    private var loopCount: Int = 0
    val trackHolder = TypedSignal<SpineTrackEntry>()
    /**
     * -1 means no loop limit; otherwise the command finishes when loopCount reaches this value.
     */
    private var maxLoops: Int = -1
    private var targetX = Float.NaN
    protected var startX = Float.NaN
        private set
    /**
     * Milliseconds per loop; stays -1 until start derives it from trackDuration * 1000, unless
     * setDurationMs set it first.
     */
    private var durationMs = -1L

    private val loopAnimations = mapOf(
        0 to animationName
    )

    override fun start() {
        val animName = loopAnimations.getValue(0)
        val mainTrackEntry = checkNotNull(script.arenaTrackPlayer.setAnimation(trackIndex, TrackEntryOptions(
            animationName = animName,
            loop = true,
            delay = 0f,
            timeScale = script.arenaActor.playbackSpeed
        )))
        trackHolder.dispatch(mainTrackEntry)
        startX = script.actor.worldX
        onLoopStarted()
        if (durationMs == -1L) {
            durationMs = (mainTrackEntry.trackDuration * 1000L).toLong()
        }

        mainTrackEntry.setListener { _, eventType, _, _ ->
            onTrackEvent(eventType)
        }
        track = mainTrackEntry

        for (entry in loopAnimations) {
            if (entry.key == 0) continue
            script.arenaTrackPlayer.setAnimation(entry.key, TrackEntryOptions(
                animationName = entry.value,
                loop = true,
                delay = 0f,
                timeScale = script.arenaActor.playbackSpeed
            ))
        }
    }

    protected open fun onLoopStarted() {
    }

    /** Called every [flapDelay] ms of flight when a delay is set (a wing flap, for its sound). */
    protected open fun onFlap() {
    }

    private var flapDelay = -1L
    private var flapTime = 0f

    fun setFlapDelay(ms: Long) {
        flapDelay = ms
    }

    fun setLoopCount(count: Int) = setMaxLoops(count)

    private fun onTrackEvent(eventType: Int) {
        // event type 3 marks a finished cycle of the looping track
        if (eventType == 3) {
            loopCount += 1
            if (maxLoops != -1 && loopCount == maxLoops) {
                updateWorldX()
                finish()
                return
            }
            onLoopStarted()
        }
    }

    override fun update(delta: Float) {
        updateWorldX()
        if (flapDelay > 0L) {
            // delta is scaled by 1000 to match flapDelay in ms; the timer resets to 0, so any
            // overshoot past the delay is dropped.
            flapTime += delta * 1000f
            if (flapTime >= flapDelay) {
                flapTime = 0f
                onFlap()
            }
        }

        val targetWorldX = if (targetX.isNaN()) {
            script.arenaActor.getExitX(script.actor.direction)
        } else {
            targetX
        }
        if (!targetWorldX.isNaN()) {
            val direction = DirectionUtil.sign(script.actor.direction).toFloat()
            // This is negative once the target lies behind the heading. For example, heading right
            // (+1) with target 500 and x 510 gives +1 * sign(-10) = -1, which finishes the
            // command. A NaN from getExitX skips the check.
            val signDiff = direction * (targetWorldX - script.actor.worldX).sign
            if (signDiff < 0) {
                exitReason = "offscreen"
                finish()
            }
        }
    }

    private fun updateWorldX() {
        // Per-loop distance is durationMs * speed, and the fractional loop progress adds the
        // partial loop. Example: 2000 ms * 0.1 = 200; trackTime/trackDuration 2.5 gives progress
        // 0.5; with loopCount 2, startX 100, sign +1 and scale 1, x = 100 + 2*200 + 0.5*200 = 600.
        var distance = durationMs * speed

        // part of distance
        var progress = track.trackTime / track.trackDuration
        progress %= 1f

        val localDistance = DirectionUtil.sign(script.actor.direction) * distance * progress * CoreScale.factor()

        // global distance
        distance = startX + DirectionUtil.sign(script.actor.direction) * loopCount * distance * CoreScale.factor() + localDistance

        script.actor.worldX = distance
    }

    override fun finish() {
        super.finish()
        // Stops whatever track sits at the current trackIndex, so changing trackIndex after start
        // stops a different track.
        script.arenaTrackPlayer.stopTrack(trackIndex)
    }

    fun setMaxLoops(maxLoops: Int) {
        this.maxLoops = maxLoops
    }

    fun setDurationMs(durationMs: Long) {
        this.durationMs = durationMs
    }

    fun setTargetX(targetX: Float) {
        this.targetX = targetX
    }

    fun setTrackIndex(trackIndex: Int) {
        this.trackIndex = trackIndex
    }

    companion object
}
