/*
 * Scripts one alien visit. The UFO appears at depth 2000, flies in from one arena edge to 30% of
 * the way across, and plays its landing, door and take-off animations. It then leaves in a random
 * direction before the script finishes. The leaving flight is built in a queued callback, so the
 * random choice and actor.direction are read only when the queue reaches it.
 */
package yo.nativeland.village.ufo

import kotlin.random.Random
import rs.core.DirectionUtil
import rs.lib.mp.animator.AccelAnimator
import rs.lib.mp.animator.LinearAnimator
import rs.lib.mp.math.Vector3
import yo.lib.mp.gl.landscape.arena.ArenaFinishCommand
import yo.lib.mp.gl.landscape.arena.command.PlayCommand

class AlienVisitActivity: UfoActivity("alien_visit") {
    companion object {
    }

    override fun start() {
        stopMovement()

        val p = actor.requireProjector()

        actor.worldZ = 2000f
        actor.worldY = p.unprojectY(1200f, actor.worldZ)

        actor.direction = DirectionUtil.randomDirection()

        actor.worldX = arenaActor.edgeWorldX(DirectionUtil.reverse(actor.direction))
        val dest = arenaActor.edgeWorldX(actor.direction)
        // Stops 30% of the way to the far edge; e.g. a start at x 0 and a far edge at 1000 give 0
        // + 1000 * 0.3 = 300.
        val dx = actor.worldX + (dest - actor.worldX) * 0.3f
        val startCommand = FlyCommand(2.5f)
        startCommand.setTarget(Vector3(dx, actor.worldY, actor.worldZ))
        startCommand.setAnimator(AccelAnimator())
        addCommand(startCommand)

        addCommand(PlayCommand("fly/end"))
        addCommand(PlayCommand("alien/open"))
        addCommand(PlayCommand("alien/idle"))
        addCommand(PlayCommand("alien/close"))
        addCommand(PlayCommand("fly/start"))

        enqueueCallback {
            val command2 = FlyCommand(2.5f)
            val r = Random.Default
            // fly on forward, drifting slightly up or down
            var dir = Vector3(DirectionUtil.toSign(actor.direction), (r.nextFloat() - 0.5f) * 0.1f, 0f)
            // Forward keeps half the chance, while going back and going straight up get a quarter
            // each.
            if (r.nextFloat() < 0.5f) {
                // or fly back the way it came, or straight up
                dir = Vector3(DirectionUtil.toSign(DirectionUtil.reverse(actor.direction)), 0f, 0f)
                if (r.nextFloat() < 0.5f) {
                    dir = Vector3(0f, -1f, 0f)
                }
            }
            // Normalized, so the forward vector with its small drift still has length one.
            command2.setDirection(dir.normalize())
            command2.setAnimator(LinearAnimator())
            command2.setDuration(5000f)

            addCommand(command2)
        }

        addCommand(ArenaFinishCommand())
    }
}
