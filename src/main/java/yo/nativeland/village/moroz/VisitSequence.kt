package yo.nativeland.village.moroz

import rs.core.DirectionUtil
import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor

/**
 * The base of the gift-bringers' visits. While the script ticks it moves its actor along the
 * actor's direction at the speed set by `arenaActor.setSpeed` (world units per second); once the
 * actor has passed the view's edge ahead, the running command is asked to stop, so the visit goes
 * on to its end. [onVisitEnd] is the clean-up when the visit ends.
 */
abstract class VisitSequence(id: String) : ScriptArenaActor(id) {
    private var rideSpeed = 0f

    /** The actor rides on at [speed] world units per second while this script ticks. */
    protected fun ArenaActor.setSpeed(speed: Float) {
        rideSpeed = speed
    }

    /** Called once when the visit's script finishes. */
    open fun onVisitEnd() {
    }

    override fun doTick(l: Long) {
        super.doTick(l)
        val actor = arenaActor
        if (rideSpeed == 0f || !isRunning || actor.isDisposed) return
        val sign = DirectionUtil.sign(actor.direction)
        actor.worldX += sign * rideSpeed * l / 1000f
        val edgeAhead = actor.actorState.getEdge(actor.direction, actor.worldZ)
        if (sign * (actor.worldX - edgeAhead) > 0f) {
            commandProcessor.currentCommand?.requestStop()
        }
    }

    override fun doFinish() {
        super.doFinish()
        rideSpeed = 0f
        onVisitEnd()
    }
}
