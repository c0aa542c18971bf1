package yo.nativeland.village.butterfly

import rs.core.event.EventDispatcher
import yo.lib.mp.gl.landscape.arena.command.FlyCommand as ArenaFlyCommand

/**
 * Flies the butterfly along its facing at [speed] for [setDistance] world units, or to the arena's
 * edge when the distance is NaN; [finishReason] is "offscreen" when it ended at the edge.
 */
class FlyCommand(speed: Float) : ArenaFlyCommand(speed) {
    private var distance = Float.NaN
    private var startX = Float.NaN

    var finishReason: String? = null
        private set

    val onFinish: EventDispatcher get() = finishedEvent

    fun setDistance(value: Float) {
        distance = value
    }

    override fun start() {
        super.start()
        startX = script.arenaActor.worldX
    }

    override fun update(dt: Float) {
        val actor = script.arenaActor
        if (!distance.isNaN() && kotlin.math.abs(actor.worldX - startX) >= distance) {
            finishReason = "distance"
            finish()
            return
        }
        super.update(dt)
    }

    /** Runs before the finish listeners: a flight that did not end by distance ended at the edge. */
    override fun onFinish() {
        if (finishReason == null) finishReason = "offscreen"
        super.onFinish()
    }
}
