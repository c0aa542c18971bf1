package yo.lib.mp.gl.landscape.arena.command

import rs.core.DirectionUtil
import rs.lib.mp.math.Vector3

/**
 * Flies the actor across the arena: plays the animation of [getAnimationName] in a loop and moves
 * the actor along its direction at [speed] world units per millisecond, until it has passed the
 * arena's edge on that side. With a [directionVector] set, the actor moves along it (x, y and z)
 * instead, still until it has passed the edge ahead on x.
 */
open class FlyCommand(var speed: Float) : ArenaCommand() {
    override val name2: String
        get() = "fly"

    open fun animationName(): String = "fly"

    open fun getAnimationName(): String = animationName()

    fun setVelocity(value: Float) {
        speed = value
    }

    /** The flight's direction (world units per unit of [speed]); null: along the actor's direction. */
    var directionVector: Vector3? = null
        private set

    fun setDirectionVector(value: Vector3) {
        directionVector = value
    }

    open fun setVelocity(value: Vector3) = setDirectionVector(value)

    override fun start() {
        super.start()
        script.arenaTrackPlayer.play(0, yo.lib.mp.gl.landscape.parts.skeleton.TrackEntryOptions(getAnimationName(), loop = true))
    }

    override fun update(dt: Float) {
        super.update(dt)
        if (finished) return
        val actor = script.arenaActor
        val ms = dt * 1000f
        val v = directionVector
        val sign: Float
        if (v != null) {
            actor.worldX = actor.worldX + v.data[0] * speed * ms
            actor.worldY = actor.worldY + v.data[1] * speed * ms
            actor.worldZ = actor.worldZ + v.data[2] * speed * ms
            sign = if (v.data[0] >= 0f) 1f else -1f
        } else {
            sign = DirectionUtil.sign(actor.direction)
            actor.worldX = actor.worldX + sign * speed * ms
        }
        val edge = actor.actorState.getEdge(if (sign > 0) 2 else 1, actor.worldZ)
        if (stopRequested || (sign > 0 && actor.worldX > edge) || (sign < 0 && actor.worldX < edge)) finish()
    }
}
