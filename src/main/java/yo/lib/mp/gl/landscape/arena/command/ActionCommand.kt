package yo.lib.mp.gl.landscape.arena.command

import kotlin.math.abs
import kotlin.math.min
import kotlin.math.sqrt
import rs.lib.mp.math.Vector2
import rs.lib.mp.math.Vector3
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor

/**
 * The motion of a script's actor on the ground plane (x, z). moveTo steps the actor by the
 * script time passed since the previous step.
 */
class ActionCommand(val script: ScriptArenaActor) {
    /** World units per second; the script's speed. */
    val speed: Float
        get() = script.getSpeed()

    private var lastMs = -1L

    /** Off: the script never steers its actor by moveTo/applyMotion. */
    var isEnabled = true
        private set

    @JvmName("setEnabledFun") fun setEnabled(value: Boolean) {
        isEnabled = value
    }

    /** Sets the script's speed (world units per second). */
    fun setSpeed(value: Float) = script.setSpeed(value)

    /** The actor's velocity (x, y, z), world units per second. */
    val velocity = Vector3(0f, 0f, 0f)

    /** The seconds a move step lasts; velocities set by steps are divided by it. */
    var duration = 1f

    /** Whether the actor coasts on after it stops (kept as set; the motion stops at once). */
    var inertiaMode = yo.lib.mp.gl.landscape.parts.skeleton.SpineActor.InertiaMode.INERTIA

    /**
     * Brings the velocity's ground part (x, z) toward [target] (x, z), closing [accel] of the gap
     * per second, then moves the actor by it for [dt] seconds.
     */
    fun applyMotion(target: Vector2, accel: Float, dt: Float) {
        if (!isEnabled) return
        steer(Vector3(target.data[0], velocity.data[1], target.data[1]), velocity, accel, dt)
        val actor = script.actor
        actor.worldX = actor.worldX + velocity.data[0] * dt
        actor.worldZ = actor.worldZ + velocity.data[2] * dt
    }

    /** Steers [velocity] toward [target], closing STEER_RATE of the gap per second. */
    fun updateVelocity(target: Vector3, velocity: Vector3, dt: Float) = steer(target, velocity, STEER_RATE, dt)

    private fun steer(target: Vector3, velocity: Vector3, rate: Float, dt: Float) {
        val k = min(1f, rate * dt)
        for (i in 0..2) velocity.data[i] += (target.data[i] - velocity.data[i]) * k
    }

    /**
     * Moves the actor along [offset] (relative to where it stands) at [speed] world units per
     * second, stopping [xDist] short of the offset's end. Returns the distance moved.
     */
    fun moveTo(offset: Vector2, speed: Float, xDist: Float): Float {
        if (!isEnabled) return 0f
        val now = script.elapsedMs
        val dtMs = if (lastMs < 0L || now < lastMs) 0L else now - lastMs
        lastMs = now
        val dx = offset.data[0]
        val dz = offset.data[1]
        val length = sqrt(dx * dx + dz * dz)
        val remaining = length - abs(xDist)
        if (length <= 0f || remaining <= 0f) return 0f
        val step = min(speed * dtMs / 1000f, remaining)
        val actor = script.actor
        actor.worldX = actor.worldX + dx / length * step
        actor.worldZ = actor.worldZ + dz / length * step
        return step
    }

    companion object {
        const val STEER_RATE = 4f
    }
}
