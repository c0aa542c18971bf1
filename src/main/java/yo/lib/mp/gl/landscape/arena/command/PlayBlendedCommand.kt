package yo.lib.mp.gl.landscape.arena.command

import rs.lib.mp.sound.Sound
import rs.lib.mp.spine.SpineTrackEntry
import yo.lib.mp.gl.landscape.parts.skeleton.TrackEntryOptions

/**
 * Plays [animationName] on [track] (0 unless set), blended from the animation before it (the
 * script's getBlendDuration). The command finishes when its track entry completes (after
 * [repeat] plays), or on a stop request; a looping entry goes on looping after that, until the
 * next animation replaces it. With a [waitCondition] the command finishes once it holds instead.
 * The entry's keyframe events (type 5) are passed, by name, to the event listeners.
 */
open class PlayBlendedCommand @JvmOverloads constructor(
    val animationName: String,
    val loop: Boolean = false,
    val enqueue: Boolean = false,
) : ArenaCommand() {
    var entry: SpineTrackEntry? = null
        private set

    /** The track the animation plays on. */
    var track = 0

    /** Where the animation takes the actor, when it moves it (set by walk commands). */
    var destination: rs.lib.mp.math.Vector2? = null

    override val name2: String
        get() = "play:$animationName"

    /** NaN: the script's blend duration. */
    protected open val mixDuration: Float = Float.NaN

    /** Cut to the animation with no blend. */
    private var immediate = false

    fun setImmediate(value: Boolean) {
        immediate = value
    }

    /** The entry's time scale; NaN: the script's animation speed. */
    private var entryTimeScale = Float.NaN

    /** How many times a non-looping animation plays before the command finishes. */
    var repeat: Float = 1f

    private var plays = 0

    /** A looping play finishes once this holds (checked on each update). */
    var waitCondition: (() -> Boolean)? = null

    /** When the command finishes, the track is emptied (mixing out over [fadeOutTime] seconds). */
    var removeWhenFinished = false
    var fadeOutTime = 0f

    private var sound: Sound? = null

    private var startListener: ((SpineTrackEntry) -> Unit)? = null

    private val eventListeners = ArrayList<(String) -> Unit>()

    /** Keyframe event names, under the names commands set a single handler by. */
    var callback: ((String) -> Unit)? = null
    var onAnimEvent: ((String) -> Unit)? = null

    /** The animation the command reports. */
    open fun getAnimName(): String = animationName

    fun setTimeScale(value: Float) {
        entryTimeScale = value
    }

    /** Played when the command starts. */
    @JvmName("setSoundFun") fun setSound(sound: Sound) {
        this.sound = sound
    }

    /** Called with the entry once start() has played it. */
    fun setListener(listener: (SpineTrackEntry) -> Unit) {
        startListener = listener
    }

    fun setOnAfterLoad(callback: () -> Unit) = setListener { callback() }

    /** Called with the name of each keyframe event of the entry. */
    fun onEvent(listener: (String) -> Unit) {
        eventListeners.add(listener)
    }

    fun setEventListener(listener: (String) -> Unit) = onEvent(listener)

    fun setOnEvent(listener: (String) -> Unit) = onEvent(listener)

    fun setOnSound(listener: (String) -> Unit) = onEvent(listener)

    fun setEventHandler(handler: () -> Unit) = onEvent { handler() }

    override fun start() {
        super.start()
        sound?.play()
        playEntry()
        entry?.let { e -> startListener?.invoke(e) }
    }

    private fun playEntry() {
        val e = script.arenaTrackPlayer.play(
            track,
            TrackEntryOptions(animationName, loop, enqueue, mixDuration = if (immediate) 0f else mixDuration, timeScale = entryTimeScale)
        )
        e.setListener { _, type, _, event ->
            if (type == SpineTrackEntry.EVENT) onKeyframeEvent(event)
        }
        entry = e
    }

    private fun onKeyframeEvent(name: String) {
        eventListeners.toList().forEach { it(name) }
        callback?.invoke(name)
        onAnimEvent?.invoke(name)
    }

    override fun update(dt: Float) {
        super.update(dt)
        if (finished) return
        onTick(dt)
        updateProgress(dt * 1000f)
        updateAnimation(track, dt)
    }

    /** Each update by [delta] seconds, before the completion check. */
    protected open fun onTick(delta: Float) {
    }

    /** Each update by [timeMs] milliseconds, before the completion check. */
    protected open fun updateProgress(timeMs: Float) {
    }

    /**
     * The completion check: finishes on a stop request or a missing entry, when the wait
     * condition holds, or when a non-looping entry has completed its last play.
     */
    protected fun updateAnimation(track: Int, dt: Float) {
        if (finished) return
        val e = entry
        val condition = waitCondition
        if (stopRequested || e == null || (condition != null && condition())) {
            finish()
            return
        }
        if (condition != null) return
        if (loop) {
            // The looping entry's time runs on over its loops: [repeat] of them end the command.
            if (e.trackTime >= e.trackDuration * repeat) finish()
        } else if (e.isComplete()) {
            plays++
            if (plays < repeat) playEntry() else finish()
        }
    }

    override fun onFinish() {
        super.onFinish()
        if (removeWhenFinished) script.arenaTrackPlayer.fadeOutTrack(track, fadeOutTime)
        onEnd()
    }

    /** The command has finished. */
    open fun onEnd() {
    }
}
