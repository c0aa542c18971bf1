package yo.nativeland.village.commands

import kotlin.math.abs
import kotlin.math.sqrt
import rs.core.DirectionUtil
import rs.lib.mp.math.Vector2
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand

/**
 * The moving part of a walk. It carries the actor toward a navigation point (plus an offset), a
 * destination or an x at the script's speed, and finishes on arrival. Without a target it walks
 * for a number of steps (create), waits a time (the Long constructor) or, when endless, walks on
 * until the script is stopped.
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

    /** Walks to this x; z stays the actor's own. */
    constructor(x: Float) : this() {
        destination = Vector2(x, Float.NaN)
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
            stepCount >= 0 -> {
                world.worldX += DirectionUtil.sign(world.direction) * script.getSpeed() * timeScale * dt
                if (elapsedMs >= stepCount * DEFAULT_STEP_SECONDS * 1000f) finish()
            }
            else -> finish()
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
