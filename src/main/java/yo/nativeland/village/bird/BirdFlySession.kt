/*
 * Scripts one bird's crossing of the scene. onInit attaches the bird and places it at a random
 * height and depth, facing a random way. onThink then issues a single FlyCommand and queues the
 * stop. setRequestedX must come before init to replace the edge start, and disposing the session
 * disposes the bird.
 */
package yo.nativeland.village.bird

import kotlin.math.sin
import rs.core.DirectionUtil
import rs.core.MathUtil
import rs.core.RandomRange
import rs.core.random.RandomUtil
import rs.lib.mp.math.Vector3
import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor

class BirdFlySession : ScriptArenaActor("bird_fly_session") {
    private var requestedX = Float.NaN

    override fun onThink() {
        val flyCommand = FlyCommand(this.bird)
        // The horizontal part is the facing sign, and the vertical part is the sine of an angle
        // within ±2 degrees, at most about 0.035. The path therefore tilts only slightly once
        // normalized.
        val velocity = Vector3(DirectionUtil.toSign(actor.getDirection()), sin(MathUtil.toRadians(RandomUtil.floatBetween(-2f, 2f))), 0f)
        flyCommand.setVelocity(velocity.normalized())
        addCommand(flyCommand)
        enqueueStop()
    }

    val bird: Bird
        get() = actor as Bird

    fun setRequestedX(value: Float) {
        this.requestedX = value
    }

    override fun onDispose() {
        if (!this.bird.isDisposed()) this.bird.dispose()
    }

    override fun onInit() {
        getDisplayContainer().addChild(this.bird)

        bird.setWorldY(spawnYOffset.random())
        bird.setWorldZ(spawnZOffset.random())
        bird.setDirection(DirectionUtil.randomDirection())
        // The direction is set first because the start side at the edge is derived from it.
        bird.setWorldX(if (!this.requestedX.isNaN()) this.requestedX else ArenaActor.findStartWorldX(this.arenaActor, DirectionUtil.toSide(actor.getDirection())))
    }

    companion object {
        private val spawnYOffset = RandomRange(-100f, -1000f)
        internal val spawnZOffset = RandomRange(500f, 1300f)
    }
}
