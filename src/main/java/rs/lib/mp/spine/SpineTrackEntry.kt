package rs.lib.mp.spine

/**
 * Stand-in for a skeletal-animation track entry (one animation played on one track). It has no
 * skeleton data: its length is the state's duration for the animation name; its time advances
 * by update steps times [timeScale]. Listener event types: 0 start, 3 complete (each loop when
 * looping), 5 a named keyframe event set in [SpineStateData].
 *
 * Callers use both property and call forms (`isComplete` and `isComplete()`), so such members
 * have JVM-renamed call forms beside them.
 */
class SpineTrackEntry internal constructor(
    private val state: SpineAnimationState,
    internal val trackIndex: Int,
    val animationName: String?,
    loop: Boolean,
) {
    var loop: Boolean = loop

    @JvmName("getAnimationNameFun") fun getAnimationName(): String? = animationName

    var trackTime: Float = 0f
    @JvmName("getTrackTimeFun") fun getTrackTime(): Float = trackTime
    @JvmName("setTrackTimeFun") fun setTrackTime(value: Float) {
        trackTime = value
    }

    /** The animation's length in seconds. */
    val trackDuration: Float
        get() = if (animationName == null) 0f else state.getAnimationDuration(animationName)

    val trackRemainingTime: Float
        get() = (trackDuration - trackTime).coerceAtLeast(0f)

    var timeScale: Float = 1f
    @JvmName("setTimeScaleFun") fun setTimeScale(value: Float) {
        timeScale = value
    }

    var mixDuration: Float = 0f
    @JvmName("setMixDurationFun") fun setMixDuration(value: Float) {
        mixDuration = value
    }

    /** The track's weight. */
    var alpha: Float = 1f

    /** At least one full play of the animation has passed. */
    val isComplete: Boolean
        get() = trackTime >= trackDuration
    @JvmName("isCompleteFun") fun isComplete(): Boolean = isComplete

    /** True while the complete listener runs. */
    var isCompleteEventRunning: Boolean = false
        private set

    val frameCount: Int
        get() = (trackDuration * FPS).toInt()

    val currentFrame: Int
        get() = (trackTime * FPS).toInt()

    /** A stopped entry holds its frame: it no longer advances nor fires. */
    internal var isStopped: Boolean = false
        private set

    internal var started = false
    /** The track time of the last update step. */
    internal var lastTime = 0f
    private var listener: ((SpineAnimationState, Int, SpineTrackEntry, String) -> Unit)? = null

    fun setListener(value: (SpineAnimationState, Int, SpineTrackEntry, String) -> Unit) {
        listener = value
    }

    fun removeListener() {
        listener = null
    }

    fun stop() {
        isStopped = true
    }

    fun setFrame(frame: Int) {
        trackTime = frame / FPS
    }

    /** Always false: the stand-in knows every animation. */
    fun isNull(): Boolean = false

    internal fun fire(type: Int, event: String = "") {
        val l = listener ?: return
        if (type == COMPLETE) isCompleteEventRunning = true
        try {
            l(state, type, this, event)
        } finally {
            if (type == COMPLETE) isCompleteEventRunning = false
        }
    }

    companion object {
        /** Frames per second of the skeleton animations. */
        const val FPS = 30f
        const val START = 0
        const val COMPLETE = 3
        const val EVENT = 5
    }
}
