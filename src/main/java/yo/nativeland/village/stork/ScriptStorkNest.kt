package yo.nativeland.village.stork

import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.lib.mp.gl.landscape.arena.command.PlayCommand

/**
 * The nest's script: it idles until a visiting adult joins it in a [StorkVisitor], which then
 * queues the nest's animations on it.
 */
class ScriptStorkNest : ScriptArenaActor("stork_nest") {
    override fun onThink() {
        addCommand(PlayCommand("idle"))
    }
}
