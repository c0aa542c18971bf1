package yo.nativeland.village.commands

import yo.lib.mp.gl.landscape.arena.command.ArenaCommand

/**
 * Clears what an earlier script left on the actor (its start and end animations), so the commands
 * queued after it start clean. Finishes at once.
 */
class ClearCommand : ArenaCommand() {
    override fun start() {
        script.arenaActor.clearStartEndAnimations()
        finish()
    }

    override val name2: String
        get() = "clear"
}
