package yo.nativeland.village.commands

import yo.lib.mp.gl.landscape.arena.command.ArenaCommand

/**
 * A command that works on every tick (subclasses override update and call super). It runs until
 * the script moves on; with isFinished set, a stop request ends it.
 */
open class TickCommand : ArenaCommand() {
    var isFinished = false

    override fun update(dt: Float) {
        if (isFinished && stopRequested) finish()
    }

    override val name2: String
        get() = "tick"
}
