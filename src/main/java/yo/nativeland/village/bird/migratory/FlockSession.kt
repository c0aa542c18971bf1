/*
 * Scripts one flock's pass far back in the sky. onInit shows and attaches the flock, then draws
 * its skin, height, depth, direction and speed before placing it. onThink issues a single looping
 * FlyLoopCommand at that speed and queues the stop. Disposing the session disposes the flock.
 */
package yo.nativeland.village.bird.migratory

import kotlin.math.sin
import rs.core.DirectionUtil
import rs.core.MathUtil
import rs.core.RandomRange
import rs.core.random.RandomUtil
import rs.lib.mp.math.Vector3
import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor

class FlockSession : ScriptArenaActor("migratory_birds") {
    private var requestedX = Float.NaN
    private var flySpeed = speedVariation.start()

    override fun onThink() {
        val flyCommand: FlyLoopCommand = FlyLoopCommand(flySpeed)
        flyCommand.layer = 0
        val velocity = Vector3(DirectionUtil.toSign(actor.getDirection()), sin(MathUtil.toRadians(RandomUtil.floatBetween(-2f, 2f))), 0f)
        flyCommand.setVelocity(velocity.normalized())
        addCommand(flyCommand)
        enqueueStop()
    }

    val flock: Flock
        get() = actor as Flock

    private var direction = 0

    fun setRequestedX(value: Float) {
        this.requestedX = value
    }

    override fun onDispose() {
        if (!this.flock.isDisposed()) this.flock.dispose()
    }

    override fun onInit() {
        flock.name = "migratory_birds"
        flock.show()
        getDisplayContainer().addChild(this.flock)
        // check throws IllegalStateException when the flock is not loaded, which stops init before
        // the skin is chosen.
        check(flock.isLoaded)
        flock.setSkin(Flock.flockSizes.next())
        flock.bounds.copyFrom(flock.boundsAnimated)

        flock.setWorldY(spawnYOffset.random())
        flock.setWorldZ(spawnZOffset.random())

        // A nonzero direction wins. Otherwise naked, spring and autumn fix the direction, and any
        // other season, winter included, picks one at random.
        val flyDirection = this.direction.takeIf { it != 0 } ?: run {
            when (renderContext.context.moment.getSeasonId()) {
                "naked" -> 1
                "spring" -> 2
                "autumn" -> 1
                else -> DirectionUtil.randomDirection()
            }
        }

        flock.setDirection(flyDirection)
        // This replaces the start() value from construction before onThink reads flySpeed.
        flySpeed = RandomUtil.floatIn(speedVariation)

        // Placement comes after setDirection because the edge side is taken from the direction.
        flock.setWorldX(if (!requestedX.isNaN()) requestedX else ArenaActor.findStartWorldX(this.arenaActor, DirectionUtil.toSide(actor.getDirection())))
    }

    companion object {
        private val speedVariation = RandomRange(.25f)
        private val spawnYOffset = RandomRange(-500f, -2500f)
        private val spawnZOffset = RandomRange(4000f, 8000f)
    }
}
