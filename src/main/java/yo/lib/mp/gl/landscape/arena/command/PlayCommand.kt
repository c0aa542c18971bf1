package yo.lib.mp.gl.landscape.arena.command

/** Like PlayBlendedCommand, but cuts to the animation without blending. */
open class PlayCommand @JvmOverloads constructor(
    animationName: String,
    loop: Boolean = false,
    enqueue: Boolean = false,
) : PlayBlendedCommand(animationName, loop, enqueue) {
    /** Plays [animationName] on [track]. */
    constructor(track: Int, animationName: String) : this(animationName) {
        this.track = track
    }

    override val mixDuration: Float = 0f
}
