package yo.nativeland.village.commands

import kotlin.math.abs
import kotlin.math.sqrt
import rs.core.DirectionUtil
import rs.lib.mp.math.Vector2
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand

/**
 * The moving part of a walk. It carries the actor toward a navigation point (plus an offset), a
 * destination or an x at the script's speed, and finishes on arrival. Without a target it walks
 * for a number of steps (create), waits a time (the Long constructor), walks off the view (a NaN
 * x, or finishOnly with nowhere to go) or, when endless, walks on until the script is stopped.
 */
open class DelayCommand() : ArenaCommand() {
    var targetId = -1
    var offset = Vector2()
    var destination: Vector2? = null
    var waitCycle = false
    var useLegs = true
    var keepDirection = false
    var finishOnly = false
    var timeScale = 1f
    var exact = false
    var isEndless = false
    private var stepCount = -1
    private var durationMs = -1L
    private var elapsedMs = 0f

    /** Walks to the navigation point with this id. */
    constructor(targetId: Int) : this() {
        this.targetId = targetId
    }

    constructor(targetId: Int, offset: Vector2) : this() {
        this.targetId = targetId
        this.offset = offset
    }

    /** Walks to this x; z stays the actor's own. A NaN x: walks on along the facing off the view. */
    constructor(x: Float) : this() {
        if (x.isNaN()) runOff = true else destination = Vector2(x, Float.NaN)
    }

    private var runOff = false

    /** Whether the actor, once walked off the view, has left the scene (its script tries to exit). */
    var exitWhenGone = true
    private var animationName: String? = null

    /** The animation the actor loops on track 0 while the command moves it. */
    fun setAnimationName(name: String) {
        animationName = name
    }

    /** Waits this long without moving. */
    constructor(durationMs: Long) : this() {
        this.durationMs = durationMs
    }

    companion object {
        /** A walk of the given number of steps, with no destination. */
        @JvmStatic
        fun create(stepCount: Int): DelayCommand = DelayCommand().also { it.stepCount = stepCount }

        private const val DEFAULT_STEP_SECONDS = 0.5f
    }

    override fun start() {
        world.isVisible = true
        animationName?.let { world.playAnimation(it, loop = true) }
        if (targetId != -1) {
            val p = script.nav.getNode(targetId).position
            destination = Vector2(p.data[0] + offset.data[0], p.data[1] + offset.data[1])
        }
        val dst = destination ?: return
        if (dst.data[1].isNaN()) dst.data[1] = world.worldZ
        val dx = dst.data[0] - world.worldX
        if (!keepDirection && abs(dx) > 0.001f) world.direction = DirectionUtil.fromSign(dx)
    }

    override fun update(dt: Float) {
        elapsedMs += dt * 1000f
        val dst = destination
        when {
            durationMs >= 0 -> if (elapsedMs >= durationMs) finish()
            dst != null -> moveToward(dst, dt)
            isEndless -> world.worldX += DirectionUtil.sign(world.direction) * script.getSpeed() * timeScale * dt
            runOff -> walkOff(dt)
            stepCount >= 0 -> {
                world.worldX += DirectionUtil.sign(world.direction) * script.getSpeed() * timeScale * dt
                if (elapsedMs >= stepCount * DEFAULT_STEP_SECONDS * 1000f) finish()
            }
            // A go with finishOnly and nowhere to go walks on until the actor is gone.
            finishOnly -> walkOff(dt)
            else -> finish()
        }
    }

    /**
     * Walks along the facing; done once past the edge of the view it walks to (left edge 1, right
     * edge 2), and past the actor's maxDistance beyond it when that is set.
     */
    private fun walkOff(dt: Float) {
        val sign = DirectionUtil.sign(world.direction)
        world.worldX += sign * script.getSpeed() * timeScale * dt
        val edge = script.arenaActor.actorState.getEdge(if (sign < 0f) 1 else 2, world.worldZ)
        val margin = world.maxDistance.takeUnless { it.isNaN() } ?: 0f
        if (sign == 0f || sign * (world.worldX - edge) > margin) {
            finish()
            // The actor has left the scene.
            if (exitWhenGone) script.tryExit()
        }
    }

    private fun moveToward(dst: Vector2, dt: Float) {
        val dx = dst.data[0] - world.worldX
        val dz = dst.data[1] - world.worldZ
        val length = sqrt(dx * dx + dz * dz)
        val step = script.getSpeed() * timeScale * dt
        if (length <= step || length < 0.001f) {
            world.worldX = dst.data[0]
            world.worldZ = dst.data[1]
            finish()
            return
        }
        world.worldX += dx / length * step
        world.worldZ += dz / length * step
    }

    override val name2: String
        get() = "delay(target=$targetId, dst=$destination, steps=$stepCount, ms=$durationMs)"
}
