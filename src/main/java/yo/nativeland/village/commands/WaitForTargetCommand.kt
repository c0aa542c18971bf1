package yo.nativeland.village.commands

import yo.lib.mp.gl.landscape.arena.ArenaObstacle
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand

/**
 * Waits until the target (a partner's obstacle) is no longer blocking, or is gone.
 */
class WaitForTargetCommand(private val target: ArenaObstacle?) : ArenaCommand() {
    override fun update(dt: Float) {
        if (target == null || !target.isBlocking()) finish()
    }

    override val name2: String
        get() = "waitForTarget"
}
