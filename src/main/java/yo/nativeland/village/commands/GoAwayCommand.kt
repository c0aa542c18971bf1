/*
 * Sends the actor out of view on the side it faces: start sets the gait, puts a walk to a point
 * past that edge in front of the queue, and finishes.
 */
package yo.nativeland.village.commands

import rs.core.DirectionUtil
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand

/** Walks (or runs) the actor out of view on the side it faces. */
class GoAwayCommand : ArenaCommand() {
    private var running = false

    fun setRunning(value: Boolean) {
        running = value
    }

    override fun start() {
        if (running) script.startRunning() else script.startWalking()
        // Facing 2 picks view edge 2; any other facing picks edge 1.
        val side = if (world.direction == 2) 2 else 1
        val x = script.actorState.getEdge(side, world.worldZ) + DirectionUtil.sign(world.direction) * MARGIN
        val walk = DelayCommand(x)
        // At index 0, the walk runs before anything already queued.
        script.commandProcessor.insertAll(0, listOf(walk))
        finish()
    }

    override val name2: String
        get() = "goAway(running=$running)"

    companion object {
        private const val MARGIN = 100f
    }
}
