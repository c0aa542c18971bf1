/*
 * Moves one butterfly or firefly across the arena. doStart places it at a random height just
 * offscreen behind its heading and fixes its scale. Each onThink queues one flight leg, optionally
 * followed by a turn or by a landing on grass. A leg that finishes offscreen queues an
 * ExitCommand, and doFinish disposes the butterfly.
 */
package yo.nativeland.village.butterfly

import kotlin.random.Random
import rs.core.Direction
import rs.core.Range
import rs.core.random.RandomUtil
import rs.core.util.StringUtil
import yo.lib.mp.gl.landscape.arena.command.AnimationCommand
import yo.nativeland.village.commands.ExitCommand

class ButterflyScript : ButterflyBase() {
    /**
     * Scale handed to every FlyCommand; doStart replaces it with a value drawn from size and
     * shrinks it for fireflies.
     */
    private var alpha = size.start

    private val flightHeight: Float get() = landscapeView.arena.layout.groundLine().value() - landscapeView.arena.groundDepth
    /**
     * True inside a 100-unit band ending at flightHeight, e.g. flightHeight 500 gives worldZ
     * 400..500.
     */
    private val isInFlightRange: Boolean get() = butterfly.worldZ <= flightHeight && butterfly.worldZ >= flightHeight - 100

    override fun onThink() {
        var landOnGrass = false
        var turnAround = false

        // Only non-firefly butterflies inside the band may land, with a 50% chance. A butterfly
        // that does not land turns with a 50% chance, so the two outcomes never happen together.
        if (isInFlightRange) {
            if (butterfly.type != Butterfly.Type.FIREFLY) {
                if (Random.nextFloat() < 0.5f) {
                    landOnGrass = true
                }
            }
        }
        if (!landOnGrass) {
            if (Random.nextFloat() < 0.5f) {
                turnAround = true
            }
        }
        val distance = if (landOnGrass || turnAround) 100f else Float.NaN

        val flyCommand = FlyCommand(alpha)
        flyCommand.setDistance(distance)
        flyCommand.onFinish.add {
            if (flyCommand.finishReason == "offscreen") {
                addCommand(ExitCommand())
            }
        }
        addCommand(flyCommand)
        if (turnAround) {
            addCommand(AnimationCommand("turn"))
            // Queued after the turn animation, so the facing flips only once that animation has
            // been reached in the queue.
            enqueueCallback {
                this.actor.direction = Direction.flip(this.actor.direction)
            }
            return
        }

        if (landOnGrass) {
            addCommand(AnimationCommand("grass_down"))
            val anim = RandomUtil.pick(grassAnims)
            addCommand(AnimationCommand(anim))
            addCommand(AnimationCommand("grass_up"))
        }

    }

    override fun doFinish() {
        butterfly.dispose()
    }

    override fun doStart() {
        butterfly.name = "butterfly"
        butterfly.prepare()
        butterfly.start()

        // make start point for fly
        val range = Range(flightHeight - 300, landscapeView.arena.layout.groundLine().value() + 100)

        butterfly.worldY = -70f
        butterfly.worldZ = range.random()
        butterfly.direction = Direction.random()

        // A start below the flight band is also pushed back in Y by up to 300 units.
        if (butterfly.worldZ < flightHeight - 100) {
            butterfly.worldY -= Random.nextFloat() * 300
        }

        // size spans 0.1 to 0.1, so alpha is 0.1, and 0.03 for a firefly after fireflyScale.
        alpha = RandomUtil.inRange(size)

        if (butterfly.type == Butterfly.Type.FIREFLY) {
            alpha *= fireflyScale
        }
        // start just off screen on the side opposite to the flight direction
        butterfly.worldX =
            arenaActor.offscreenX(Direction.flip(actor.direction)) - Direction.sign(actor.direction) * 200f * Random.nextFloat()
    }

    companion object {
        private val size = Range(0.1f, 0.1f)
        private const val fireflyScale = 0.3f
        private val grassAnims = StringUtil.generateNames("grass_idle", 2, 1)
    }
}
