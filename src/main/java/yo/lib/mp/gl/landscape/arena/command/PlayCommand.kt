package yo.lib.mp.gl.landscape.arena.command

/** Like PlayBlendedCommand, but cuts to the animation without blending. */
open class PlayCommand(
    animationName: String,
    loop: Boolean = false,
    enqueue: Boolean = false,
) : PlayBlendedCommand(animationName, loop, enqueue) {
    override val mixDuration: Float = 0f
}
