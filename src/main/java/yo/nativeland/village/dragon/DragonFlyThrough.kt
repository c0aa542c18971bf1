/*
 * A script that sends the dragon across the scene once. It places the actor at a fixed distance
 * and height on its starting side and gives it a nearly level normalized velocity along a random
 * direction. A GoneCommand is queued after the flight. The fly command picks at random between
 * fire and two fly loops.
 */
package yo.nativeland.village.dragon

import kotlin.math.sin
import kotlin.random.Random
import rs.core.DirectionUtil
import rs.core.FloatInterval
import rs.core.MathUtil
import rs.core.random.RandomUtil
import rs.lib.mp.math.Vector3
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.lib.mp.gl.landscape.arena.command.FlyCommand
import yo.nativeland.village.commands.GoneCommand

class DragonFlyThrough : ScriptArenaActor("dragon_fly_through") {
    companion object {
        private val flyHeight = FloatInterval(1300F)
        private val flyDistance = FloatInterval(8000f)
    }

    class DragonFlyAnimation : FlyCommand(1.5f) {
        override fun animationName(): String {
            // Fire has a 10% chance; of the remaining 90%, 30% picks fly_2, so fly_2 gets 27% and
            // fly_1 63%.
            if (Random.nextFloat() < 0.1f) return "fire"
            return if (Random.nextFloat() < 0.3f) {
                "fly_2"
            } else "fly_1"
        }
    }

    init {
        actionCommand.setEnabled(false)
    }

    override fun doStart() {
        stopMovement()
        val projector = actor.requireProjector()
        // Depth must be set first because unprojectY converts the 1300 height to a Y at this
        // worldZ.
        actor.worldZ = flyDistance.value()
        actor.worldY = projector.unprojectY(flyHeight.value(), actor.worldZ)
        actor.direction = DirectionUtil.randomDirection()
        // The start X comes from the side the direction starts on, so the dragon enters from an
        // edge.
        actor.worldX = arenaActor.worldXFor(DirectionUtil.startSide(actor.direction))
        var command: FlyCommand = DragonFlyAnimation()
        // Fly along the direction with a slight random tilt of up to 2 degrees
        command.setVelocity(Vector3(
                DirectionUtil.sign(actor.direction),
                sin(
                        MathUtil.degToRad(
                                RandomUtil.randomFloat(
                                        -2F,
                                        2F
                                )
                        )
                ).toFloat(),
                0F
        ).normalized())
        // For the velocity set above, sign +1 with a 2° tilt gives (1, 0.035, 0), which normalizes
        // to about (0.9994, 0.035, 0).
        addCommand(command)
        addCommand(GoneCommand())
    }
}
