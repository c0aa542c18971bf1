package yo.nativeland.village.commands

import yo.lib.mp.gl.landscape.arena.ArenaObstacle
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand

/**
 * Joins an interaction at once, without walking: attaches the actor to the interaction's part and
 * queues the part's own script (with these flags) next.
 */
class InteractionCommand(private val target: ArenaObstacle) : ArenaCommand() {
    private var flags = 0u

    fun setFlags(value: UInt) {
        flags = value
    }

    override fun start() {
        target.attach(script.arenaActor)
        target.createScript()?.let {
            (it as? ScriptArenaActor)?.setFlags(flags.toInt())
            script.add(it)
        }
        finish()
    }

    override val name2: String
        get() = "interaction"
}
