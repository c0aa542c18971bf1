package yo.lib.mp.gl.landscape.arena.command

import rs.lib.mp.spine.SpineTrackEntry
import yo.lib.mp.gl.landscape.parts.skeleton.TrackEntryOptions

/**
 * Plays [animationName] on track 0, blended from the animation before it (the script's
 * getBlendDuration). A looping animation plays until a stop is requested; any other finishes when
 * its track entry completes.
 */
open class PlayBlendedCommand(
    val animationName: String,
    val loop: Boolean = false,
    val enqueue: Boolean = false,
) : ArenaCommand() {
    var entry: SpineTrackEntry? = null
        private set

    /** Where the animation takes the actor, when it moves it (set by walk commands). */
    var destination: rs.lib.mp.math.Vector2? = null

    override val name2: String
        get() = "play:$animationName"

    /** NaN: the script's blend duration. */
    protected open val mixDuration: Float = Float.NaN

    override fun start() {
        super.start()
        entry = script.arenaTrackPlayer.play(0, TrackEntryOptions(animationName, loop, enqueue, mixDuration = mixDuration))
    }

    override fun update(dt: Float) {
        super.update(dt)
        if (finished) return
        val e = entry
        if (stopRequested || e == null || (!loop && e.isComplete())) finish()
    }
}
