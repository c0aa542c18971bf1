/*
 * Runs the UFO's part while the cat is under control. start swaps the actor's bounds for those of
 * the cat-fire animation and subscribes to the cat's control flag. It also hides the UFO for 10 s,
 * or 5 s when MpLogger.rd is set. Each onThink then launches one more pass across the sky or ends
 * with GoneCommand. If the control flag turns off, the listener resets the UFO's script. stop
 * restores the bounds, stops the cat if it is still controlled and removes the listener.
 */
package yo.nativeland.village.ufo

import kotlin.math.max
import kotlin.math.sin
import kotlin.random.Random
import rs.core.DirectionUtil
import rs.core.FloatRange
import rs.core.MathUtil
import rs.core.MpLogger
import rs.core.random.RandomUtil
import rs.lib.mp.math.Vector3
import yo.nativeland.village.commands.GoneCommand

class CatChaseActivity: UfoActivity("ufo_cat_chase") {
    companion object {
        private val depthRange = FloatRange(2000f, 3000f)
    }

    private var updateCount = 0
    private val minUpdates = 1
    private val maxUpdates = 3


    private fun launchCatFire() {
        // Reversing on each pass makes successive passes cross in alternating directions.
        actor.direction = DirectionUtil.reverse(actor.direction)

        actor.worldZ = depthRange.next()
        // Lower height bound is the larger of 700 and level 3 plus 200 scaled by zScale; e.g.
        // level 3 at 600 with zScale 0.5 gives max(700, 700) = 700.
        val min = max(700f, arenaActor.levelHeight(3) + actor.zScale * 200)
        val max = 1250f
        val z = RandomUtil.nextFloat(min, max)
        val y = ufoProjector.unprojectY(z, actor.worldZ)

        actor.worldY = y

        actor.worldX = arenaActor.edgeWorldX(DirectionUtil.reverse(actor.direction))

        val command = FlyCommand(1f)
        command.setAnimation("fly/default_cat_fire")
        // Tilt is sin of -2..2 degrees, at most about 0.035, before normalizing.
        command.setDirection(Vector3(DirectionUtil.toSign(actor.direction), sin(MathUtil.degToRad(RandomUtil.nextFloat(-2f, 2f)).toDouble()).toFloat(), 0f).normalize())

        this.addCommand(command)
    }

    private fun onCatExternalControlChange(value: Boolean) {
        if (!value) {
            ufo.stopScriptAndReset()
        }
    }

    override fun onThink() {
        updateCount++
        if (updateCount > minUpdates) {
            if (Random.nextFloat() >= 0.8f || updateCount > maxUpdates) {
                this.addCommand(GoneCommand())
                return
            }
        }

        launchCatFire()
    }

    val catController
        get() = villageArena.cat

    val ufoProjector
        get() = actor.requireProjector()

    override fun stop() {
        // Undoes the switch to the animation bounds made in start.
        arenaActor.bounds.copyFrom(arenaActor.boundsAnimated)

        if (catController.control.value) {
            catController.stopAll()
        }

        catController.control.removeOffListener(this::onCatExternalControlChange)
    }

    override fun start() {
        stopMovement()

        arenaActor.playAnimationFrame("fly/default_cat_fire", 60)

        arenaActor.bounds.copyFrom(arenaActor.getAnimationBounds())

        // Throws IllegalStateException unless the cat is already under control.
        check(catController.control.value)

        catController.control.addOffListener(this::onCatExternalControlChange)
        actor.direction = DirectionUtil.randomDirection()
        actor.visible = false

        addWait(if (MpLogger.rd) 5000 else 10000)
        this.enqueueCallback {
            actor.visible = true
        }
    }
}
