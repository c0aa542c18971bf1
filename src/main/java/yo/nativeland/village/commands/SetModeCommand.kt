/*
 * Shows the script's actor and switches it to a mode in one call: walk and run go through the
 * script, any other string goes to the arena actor, and the command then finishes at once.
 */
package yo.nativeland.village.commands

import yo.lib.mp.gl.landscape.arena.command.ArenaCommand

class SetModeCommand(private val mode: String) : ArenaCommand() {
    private val description = "setMode($mode)"
    override fun start() {
        script.actor.setVisible(true)
        if (mode == "walk") {
            script.startWalking()
        } else if (mode == "run") {
            script.startRunning()
        } else {
            script.arenaActor.setMode(mode)
        }
        finish()
    }

    override val name2: String
        get() = description
}
