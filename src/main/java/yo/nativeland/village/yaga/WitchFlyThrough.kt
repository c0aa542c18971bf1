/*
 * Script that places the witch at a random depth and height on the scene edge, flies her across,
 * then removes her. The commands run in order: first the fly command, then GoneCommand. The height
 * and depth ranges are borrowed from YagaFlyThrough.
 */
package yo.nativeland.village.yaga

import rs.core.DirectionUtil
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.lib.mp.gl.landscape.arena.command.FlyCommand
import yo.nativeland.village.commands.GoneCommand

class WitchFlyThrough() : ScriptArenaActor("witch_fly_through") {

    init {
        actionCommand.setEnabled(false)
    }

    override fun doStart() {
        stopMovement()

        val owner = actor

        val projector = owner.requireProjector()
        val flyer = actor
        val z = YagaFlyThrough.upperSize.random()
        flyer.worldZ = z
        // The world Y comes from unprojecting a value drawn from lowerSize at the depth just
        // chosen, so it must follow setting worldZ.
        flyer.worldY = projector.unprojectY(YagaFlyThrough.lowerSize.random(), flyer.worldZ)

        val dir = DirectionUtil.randomDirection()
        flyer.direction = dir
        // She starts at the edge on the side that matches her direction.
        flyer.worldX = arenaActor.getEdgeX(DirectionUtil.toSide(flyer.direction))

        val speechC = WitchFlySpeech()
        // X is the direction's sign; Y is the sine of a random angle in [-2°, 2°], at most about
        // 0.035, so the path tilts only slightly.
        speechC.setDirectionVector(rs.lib.mp.math.Vector3((DirectionUtil.toSign(flyer.direction)), kotlin.math.sin(rs.core.MathUtil.degToRad(rs.core.random.RandomUtil.nextFloat(-2.0f, 2.0f))).toFloat(), 0.0f).normalize())
        addCommand(speechC)

        addCommand(GoneCommand())
    }


    class WitchFlySpeech: FlyCommand(0.5f) {
        override fun getAnimationName(): String {
            // One of the weighted witch animations is drawn each time a name is requested.
            return WitchActor.flyVariants.next()
        }

    }

    companion object {

    }

}
