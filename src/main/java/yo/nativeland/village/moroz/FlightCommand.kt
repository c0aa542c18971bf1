package yo.nativeland.village.moroz

import rs.core.DirectionUtil
import rs.lib.mp.math.Vector3
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand
import yo.lib.mp.gl.landscape.parts.skeleton.TrackEntryOptions

/**
 * Flies the actor at [speed] world units per millisecond along a direction vector (setDirection; the
 * actor's facing by default), looping the animation set by setAnimation, until it has passed the
 * view's edge ahead. [stop] is called when the flight ends.
 */
open class FlightCommand(private val speed: Float) : ArenaCommand() {
    override val name2: String
        get() = "flight"

    private var animationName: String? = null
    private var direction: Vector3? = null
    private var animationStarted = false

    fun setAnimation(name: String) {
        animationName = name
    }

    /** The flight's direction, a unit vector (screen y pointing down). */
    fun setDirection(value: Vector3) {
        direction = value
    }

    override fun start() {
        super.start()
        playAnimation()
    }

    private fun playAnimation() {
        if (animationStarted) return
        animationStarted = true
        animationName?.let { script.arenaTrackPlayer.play(0, TrackEntryOptions(it, loop = true)) }
    }

    /** The flight has ended. */
    open fun stop() {
    }

    override fun update(delta: Float) {
        super.update(delta)
        if (finished) return
        playAnimation()
        val actor = script.arenaActor
        val dir = direction ?: Vector3(DirectionUtil.sign(actor.direction), 0f, 0f)
        val ms = delta * 1000f
        actor.worldX += dir.x * speed * ms
        actor.worldY += dir.y * speed * ms
        actor.worldZ += dir.z * speed * ms
        val edgeAhead = actor.actorState.getEdge(actor.direction, actor.worldZ)
        if (stopRequested || DirectionUtil.sign(actor.direction) * (actor.worldX - edgeAhead) > 0f) {
            finish()
        }
    }

    override fun finish() {
        if (finished) return
        super.finish()
        stop()
    }
}
