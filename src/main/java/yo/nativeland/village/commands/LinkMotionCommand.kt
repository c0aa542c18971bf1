package yo.nativeland.village.commands

import rs.lib.mp.math.Vector2
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand
import yo.lib.mp.gl.landscape.parts.skeleton.TrackEntryOptions

/**
 * Moves the actor along a link between two levels: from the link's start to its end while the
 * named animation plays on track 0, ending at the new level's depth.
 */
class LinkMotionCommand(
    private val start: Vector2,
    private val animationName: String,
    private val z: Float,
    private val end: Vector2
) : ArenaCommand() {
    override fun start() {
        world.isVisible = true
        world.worldX = start.data[0]
        world.worldZ = start.data[1]
        script.arenaTrackPlayer.play(0, TrackEntryOptions(animationName))
    }

    override fun update(dt: Float) {
        waitForTrack(0, dt) {
            world.worldX = end.data[0]
            world.worldZ = z
        }
    }

    override val name2: String
        get() = "linkMotion($animationName)"
}
