package yo.nativeland.village.commands

import rs.lib.mp.math.Vector2
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand
import yo.lib.mp.gl.landscape.parts.skeleton.TrackEntryOptions

/**
 * Ends a walk: plays the stop animation ("stop", else "end"), whose steps bring the actor onto the
 * destination once it completes (an [exact] go has planned them to land there). A fraction below 1
 * plays the stop that much faster, for a stop longer than the distance left.
 */
class StopCommand(private val exact: Boolean, private val dst: Vector2, private val fraction: Float = 1f) : ArenaCommand() {
    var timeScale = 1f

    override fun start() {
        val actor = script.arenaActor
        var name = actor.animationName("stop")
        if (!script.spineObject.state.hasAnimation(name)) name = actor.animationName("end")
        if (!script.spineObject.state.hasAnimation(name)) {
            place()
            finish()
            return
        }
        script.arenaTrackPlayer.play(0, TrackEntryOptions(name, timeScale = timeScale / fraction))
    }

    override fun update(dt: Float) {
        waitForTrack(0, dt) { place() }
    }

    private fun place() {
        // A NaN depth (a walk along a level) keeps the actor's own, as DelayCommand does.
        world.worldX = dst.data[0]
        if (!dst.data[1].isNaN()) world.worldZ = dst.data[1]
        script.stopMovement()
    }

    override val name2: String
        get() = "stop(exact=$exact, dst=$dst)"
}
