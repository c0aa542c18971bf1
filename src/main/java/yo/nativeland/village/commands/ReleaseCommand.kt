package yo.nativeland.village.commands

import yo.lib.mp.gl.landscape.arena.command.ArenaCommand
import yo.nativeland.village.human.HumanActor

/** Frees the human from the activity it was reserved for, then finishes. */
class ReleaseCommand : ArenaCommand() {
    override fun start() {
        (script.arenaActor as? HumanActor)?.release()
        finish()
    }

    override val name2: String
        get() = "release"
}
