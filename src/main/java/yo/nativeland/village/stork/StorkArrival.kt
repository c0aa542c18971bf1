/*
 * Scripts the father stork's arrival and departure. doStart resets the stork, puts a worm in its
 * mouth and flies it in from the screen edge to a point left of the landing point. It then removes
 * the stork if the nest has no script, or hands both to a StorkVisitor. doExit moves the stork
 * right of the landing point and flies it off to the other edge before removing it.
 */
package yo.nativeland.village.stork

import rs.lib.mp.gl.actor.Actor
import rs.lib.mp.math.Vector3
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand
import yo.nativeland.village.commands.GoneCommand

class StorkArrival(host: StorkPart) : StorkBase() {
    private val host: StorkPart = host

    private val nest: StorkNest
        get() = host.nest()

    override fun doStart() {
        val stork = actor as Stork

        stork.reset()
        stork.setDirection(2)
        stork.skeleton().setAttachment("mouth_slot", "worm")

        // A copy is passed so the shared landingPoint vector is not itself given to the actor.
        actor.setWorldPosition(landingPoint.copy())

        val storkActor: Actor = actor
        storkActor.setWorldPositionXY(storkActor.getWorldPositionXY().add(StorkBase.getLeftPoint()))

        // fly in from the screen edge, one loop per 162.5 units
        var toScreenDist = arenaActor.getEdgeX(1)
        val flyingActor: Actor = actor

        toScreenDist = flyingActor.worldX - toScreenDist

        val ration = toScreenDist / 162.5f
        // For example, a distance of 400 gives 2.46 and so 3 loops. The stork is moved 487.5 units
        // back, and its 3 loops of 162.5 return it to where it was placed.
        val iterations = ration.toInt() + 1

        flyingActor.worldX = flyingActor.worldX - iterations * 162.5f

        addCommand(FlyLoop(iterations))

        enqueueCallback {
            // With no nest script no interaction can be started, so the stork is removed.
            if (nest.script == null) {
                addCommand(GoneCommand())
            } else {
                startInteraction(StorkVisitor(stork, nest))
            }
        }
    }

    private fun placeAtLanding(it: ArenaCommand) {
        actor.setWorldPosition(landingPoint.copy())
        val storkActor: Actor = actor
        storkActor.setWorldPositionXY(storkActor.getWorldPositionXY().add(StorkBase.getRightPoint()))
    }

    override fun doExit() {
        enqueueCallback(::placeAtLanding)
        val flyLoop = FlyLoop()
        flyLoop.setTargetX(arenaActor.getEdgeX(2))
        addCommand(flyLoop)
        addCommand(GoneCommand())
    }

    companion object {
        /**
         * Built once, from a copy of the nest position, with y lowered by 35 and z raised by 1;
         * the nest position itself is left unchanged.
         */
        private val landingPoint: Vector3 = StorkNest.getNestPosition().copy().apply {
            this.data()[1] = this.data()[1] - 35
            this.data()[2] = this.data()[2] + 1
        }

        fun getLandingPoint(): Vector3 {
            return landingPoint
        }
    }
}
