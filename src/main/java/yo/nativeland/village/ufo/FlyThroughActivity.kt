/*
 * Sends the UFO once across the sky. start takes a depth from 2000..7000 and a height from
 * 1050..1300, and unprojects that height into worldY at that depth. It places the UFO on the edge
 * behind a random direction and queues a flight toward the other side, tilted by at most 2
 * degrees, followed by GoneCommand.
 */
package yo.nativeland.village.ufo

import kotlin.math.sin
import rs.core.DirectionUtil
import rs.core.FloatRange
import rs.core.MathUtil
import rs.core.random.RandomUtil
import rs.lib.mp.math.Vector3
import yo.nativeland.village.commands.GoneCommand

class FlyThroughActivity : UfoActivity("ufo_fly_through") {
    companion object {
        private val heightRange = FloatRange(1050f, 1300f)
        private val depthRange = FloatRange(2000f, 7000f)
    }

    override fun start() {
        stopMovement()
        val p = actor.requireProjector()
        actor.worldZ = depthRange.next()
        val h = heightRange.next()
        actor.worldY = p.unprojectY(h, actor.worldZ)
        actor.direction = DirectionUtil.randomDirection()
        actor.worldX = arenaActor.edgeWorldX(DirectionUtil.reverse(actor.direction))

        val command = FlyCommand(2.5f)
        command.setDirection(Vector3(DirectionUtil.toSign(actor.direction), sin(MathUtil.degToRad(RandomUtil.nextFloat(-2f, 2f)).toDouble()).toFloat(), 0f).normalize())
        addCommand(command)

        addCommand(GoneCommand())
    }
}
