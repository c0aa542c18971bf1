/*
 * Script that puts Baba Yaga at a random depth and height on the scene edge, flies her across, and
 * then removes her with GoneCommand. Its intervals are shared with WitchFlyThrough.
 */
package yo.nativeland.village.yaga

import rs.core.DirectionUtil
import rs.core.FloatInterval
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.lib.mp.gl.landscape.arena.command.FlyCommand
import yo.nativeland.village.commands.GoneCommand

class YagaFlyThrough() : ScriptArenaActor("yaga_fly_through") {

    init {
        actionCommand.setEnabled(false)
    }

    override fun doStart() {
        stopMovement()

        val owner = actor

        val projector = owner.requireProjector()
        val flyer = actor
        val z = upperSize.random()
        flyer.worldZ = z
        // Unprojection depends on worldZ, so depth is set first.
        flyer.worldY = projector.unprojectY(lowerSize.random(), flyer.worldZ)

        val dir = DirectionUtil.randomDirection()
        flyer.direction = dir
        // The start X is on the edge of the side she faces.
        flyer.worldX = arenaActor.getEdgeX(DirectionUtil.toSide(flyer.direction))

        val speechC = YagaSpeech()
        // X is the direction's sign; Y is the sine of a random angle in [-2°, 2°], at most about
        // 0.035, giving a near-horizontal path.
        speechC.setDirectionVector(rs.lib.mp.math.Vector3((DirectionUtil.toSign(flyer.direction)), kotlin.math.sin(rs.core.MathUtil.degToRad(rs.core.random.RandomUtil.nextFloat(-2.0f, 2.0f))).toFloat(), 0.0f).normalize())
        addCommand(speechC)

        addCommand(GoneCommand())
    }


    class YagaSpeech: FlyCommand(0.5f) {
        override fun getAnimationName(): String {
            // Each request picks one of Baba Yaga's fly frame names.
            return rs.core.random.RandomUtil.pick(BabaYagaActor.flyFrames)
        }

    }

    companion object {
        /**
         * lowerSize is the height range and upperSize is the depth range, from 1221 to 3000.
         */
        val lowerSize = FloatInterval(1050f, 1300f)
        val upperSize = FloatInterval(1221f, 3000f)

   }

}
