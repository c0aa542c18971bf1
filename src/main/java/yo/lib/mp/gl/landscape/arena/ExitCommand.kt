package yo.lib.mp.gl.landscape.arena

import yo.lib.mp.gl.landscape.arena.command.ArenaCommand

/**
 * The last command of a script that was asked to stop (ScriptArenaActor.enqueueStop): drops what
 * is left and finishes its own script (the parent scripts go on; leaving the scene with the
 * whole script chain is the village's ExitCommand, through tryExit). [interrupted] tells that the
 * stop was asked from outside; it shows in the command's name.
 */
class ExitCommand : ArenaCommand() {
    var interrupted = false

    override val name2: String
        get() = if (interrupted) "exit(interrupted)" else "exit"

    override fun start() {
        super.start()
        val script = script
        script.commandProcessor.clear()
        if (script.isRunning) script.finish()
    }
}
