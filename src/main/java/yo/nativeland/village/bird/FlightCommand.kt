package yo.nativeland.village.bird

import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.lib.mp.gl.landscape.parts.skeleton.TrackEntryOptions
import yo.lib.mp.gl.landscape.arena.command.FlyCommand as ArenaFlyCommand

/**
 * The flight of a bird or a flock across the sky (the base of bird.FlyCommand and
 * migratory.FlyLoopCommand): it plays [getCommandName] in a loop on track [layer] and moves the
 * actor along its velocity (setVelocity) at [speed] world units per millisecond until the actor has
 * passed the view's edge it flies to. [onStop] is told when the flight ends.
 */
open class FlightCommand(speed: Float) : ArenaFlyCommand(speed) {
    /** The track the flight animation plays on. */
    var layer = 0

    val actor: ArenaActor
        get() = world

    val owner: ScriptArenaActor
        get() = script

    /** The animation the flight loops. */
    open fun getCommandName(): String = "fly"

    override fun getAnimationName(): String = getCommandName()

    /** The flight has ended (past the edge, or stopped). */
    protected open fun onStop() {
    }

    override fun start() {
        onStart()
        script.arenaTrackPlayer.play(layer, TrackEntryOptions(getAnimationName(), loop = true))
    }

    override fun onFinish() {
        super.onFinish()
        onStop()
    }
}
