package yo.nativeland.village.ufo

import kotlin.math.abs
import rs.core.DirectionUtil
import rs.lib.mp.animator.Animator
import rs.lib.mp.animator.LinearAnimator
import rs.lib.mp.math.Vector3
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand
import yo.lib.mp.gl.landscape.parts.skeleton.TrackEntryOptions

/**
 * Flies the actor at [speed] world units per millisecond, in one of two ways:
 * - to [target], a world point: the path's progress is eased by the animator, and the command
 *   ends on arrival;
 * - along [directionVector] (a unit vector, screen Y pointing down): the command ends after [duration]
 *   ms when one is set, otherwise once the actor has left the arena on its side.
 * With [animationPath] set, that animation loops on track 0 during the flight.
 */
class FlyCommand(var speed: Float) : ArenaCommand() {
    override val name2: String
        get() = "ufo_fly"

    @set:JvmName("assignTarget")
    var target: Vector3? = null
    var directionVector: Vector3? = null
    var animationPath: String? = null
    private var animator: Animator = LinearAnimator()
    private var duration = -1f
    private var absolute = false

    private var start: Vector3? = null
    private var travelTime = 0f
    private var elapsed = 0f

    fun setTarget(value: Vector3) { target = value }
    fun setDirection(value: Vector3) { directionVector = value }
    fun setAnimator(value: Animator) { animator = value }
    fun setDuration(ms: Float) { duration = ms }
    /** The target is a world point even when the actor is carried (kept for the callers; a target is always a world point). */
    fun setAbsolute(value: Boolean) { absolute = value }
    fun setAnimation(name: String) { animationPath = name }

    override fun start() {
        super.start()
        animationPath?.let {
            script.arenaTrackPlayer.play(0, TrackEntryOptions(it, loop = true))
        }
        val actor = script.arenaActor
        val to = target ?: return
        val from = Vector3(actor.worldX, actor.worldY, actor.worldZ)
        start = from
        travelTime = if (speed > 0f) to.sub(from).length() / speed else 0f
    }

    override fun update(dt: Float) {
        super.update(dt)
        if (finished) return
        val ms = dt * 1000f
        elapsed += ms
        val actor = script.arenaActor
        val to = target
        val from = start
        if (to != null && from != null) {
            val t = if (travelTime <= 0f) 1f else (elapsed / travelTime).coerceAtMost(1f)
            val k = animator.value(t)
            actor.worldX = from.x + (to.x - from.x) * k
            actor.worldY = from.y + (to.y - from.y) * k
            actor.worldZ = from.z + (to.z - from.z) * k
            if (t >= 1f || stopRequested) finish()
            return
        }
        val dir = directionVector ?: Vector3(DirectionUtil.sign(actor.direction), 0f, 0f)
        actor.worldX += dir.x * speed * ms
        actor.worldY += dir.y * speed * ms
        actor.worldZ += dir.z * speed * ms
        if (stopRequested || (duration >= 0f && elapsed >= duration)) {
            finish()
            return
        }
        if (duration < 0f) {
            // Sideways flights end past the edge ahead, vertical ones far above or below the view.
            val gone = when {
                dir.x > 0f -> actor.worldX > actor.actorState.getEdge(DirectionUtil.RIGHT, actor.worldZ)
                dir.x < 0f -> actor.worldX < actor.actorState.getEdge(DirectionUtil.LEFT, actor.worldZ)
                else -> abs(actor.worldY) > OFFSCREEN_Y
            }
            if (gone) finish()
        }
    }

    private companion object {
        const val OFFSCREEN_Y = 5000f
    }
}
