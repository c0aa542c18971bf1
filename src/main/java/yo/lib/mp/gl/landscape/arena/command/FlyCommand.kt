package yo.lib.mp.gl.landscape.arena.command

import rs.core.DirectionUtil

/**
 * Flies the actor across the arena: plays the animation of [getAnimationName] in a loop and moves
 * the actor along its direction at [speed] world units per millisecond, until it has passed the
 * arena's edge on that side.
 */
open class FlyCommand(var speed: Float) : ArenaCommand() {
    override val name2: String
        get() = "fly"

    open fun getAnimationName(): String = "fly"

    fun setVelocity(value: Float) {
        speed = value
    }

    override fun start() {
        super.start()
        script.arenaTrackPlayer.play(0, yo.lib.mp.gl.landscape.parts.skeleton.TrackEntryOptions(getAnimationName(), loop = true))
    }

    override fun update(dt: Float) {
        super.update(dt)
        if (finished) return
        val actor = script.arenaActor
        val sign = DirectionUtil.sign(actor.direction)
        actor.worldX = actor.worldX + sign * speed * dt * 1000f
        val edge = actor.actorState.getEdge(actor.direction, actor.worldZ)
        if (stopRequested || (sign > 0 && actor.worldX > edge) || (sign < 0 && actor.worldX < edge)) finish()
    }
}
