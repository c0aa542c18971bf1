package yo.lib.mp.gl.landscape.arena

import yo.lib.mp.gl.landscape.arena.command.PlayCommand

/** Plays the actor's idle animation in a loop until it is asked to stop. */
class ArenaIdleScript : ScriptArenaActor("idle") {
    override fun onInit() {
        add(PlayCommand("idle/default", loop = true))
    }
}
