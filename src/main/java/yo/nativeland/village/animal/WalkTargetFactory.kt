/*
 * Makes an intermediate random stop for an actor heading to a target: a transient ArenaTarget
 * ahead in its facing direction. createTarget returns null when no stop should be made, and exit
 * or border targets get a border stop from obstacleToBorder.
 */
package yo.nativeland.village.animal

import kotlin.math.abs
import kotlin.random.Random
import rs.core.CoreFlags
import rs.core.DirectionUtil
import rs.core.service.LogService
import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.lib.mp.gl.landscape.arena.ArenaLevel
import yo.lib.mp.gl.landscape.arena.ArenaTarget
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor

class WalkTargetFactory(private val script: ScriptArenaActor) {
    val actor: ArenaActor
        get() = script.arenaActor
    private var stopChance = 0.1f

    fun createTarget(target: ArenaTarget): ArenaTarget? {
        if (stopChance == 0f) return null
        // With stopChance 0.1, maxDx is 200/0.1 = 2000, so dx is 50 + 1950 × random, from 50 to
        // 2000; at or below 0.02 it is 1000.
        val maxDx: Float = if (stopChance > 0.02F) {
            200 / stopChance
        } else 1000F
        val dx = 50 + (maxDx - 50F).coerceAtLeast(0F) * Random.nextFloat()
        val worldX = actor.worldX
        var z = actor.worldZ
        val x = worldX + dx * DirectionUtil.sign(actor.direction)
        // A stop x beyond 20000 in either direction logs its inputs and throws.
        if (abs(x) > 20_000) {
            LogService.putFloat("stopChance", stopChance)
            LogService.putFloat("maxRandomStopDx", maxDx)
            LogService.putFloat("x", worldX)
            LogService.putFloat("dx", dx)
            error("ArenaTarget.x is out of bounds")
        }
        if (target.isExit || target.isBorder) return obstacleToBorder(target, x)

        val targetX= target.resolveX(script.actorState)
        val targetZ= target.resolveZ(actor)
        val distanceX = targetX - worldX
        // No stop when the target is closer than 250 horizontally, or when the stop would lie
        // beyond it.
        if (abs(distanceX) < 250F) {
            return null
        }
        if (dx > abs(distanceX)) {
            return null
        }
        // Interpolates z linearly toward the target: worldX 0, z 100, target at 1000 and z 300,
        // stop at 400 gives 180.
        val stopZ = if (z == targetZ) {
            z
        } else {
            (x - worldX) * (targetZ - z) / distanceX + z
        }
        // A stopZ above 2000 is reported and the actor's own z is kept; debug builds throw
        // instead.
        if (stopZ > 2_000) {
            LogService.putFloat("stopZ", stopZ)
            LogService.putFloat("x", worldX)
            LogService.putFloat("z", z)
            LogService.putFloat("targetX", targetX)
            LogService.putFloat("targetZ", targetZ)
            LogService.putString("actor.name", actor.name)
            LogService.reportError("Unexpectedly large stopZ")
            if (CoreFlags.isDebug) error("Unexpectedly large stopZ")
        } else {
            z = stopZ
        }

        val currentTarget = ArenaTarget(x)
        currentTarget.z = z
        currentTarget.levelId = target.levelId
        currentTarget.isExit = target.isExit
        currentTarget.isRandomStop = true
        currentTarget.isTransient = true
        return currentTarget
    }

    private fun obstacleToBorder(obstacle: ArenaTarget, x: Float): ArenaTarget {
        val border = ArenaTarget(x)
        border.levelId = obstacle.levelId
        // z is set only when the border has no level.
        if (border.levelId == ArenaLevel.LevelId.none()) {
            border.z = actor.worldZ
        }
        border.isRandomStop = true
        border.isTransient = true
        return border
    }

}
