package yo.lib.mp.gl.landscape.arena

import yo.lib.mp.gl.landscape.arena.command.ArenaCommand

/**
 * Ends the script it runs in: the script finishes (what is still queued is dropped). With
 * [removeActor] the actor is hidden too.
 */
open class EndCommand : ArenaCommand() {
    var removeActor = false

    override val name2: String
        get() = "end"

    override fun start() {
        super.start()
        val script = script
        finish()
        if (removeActor) script.arenaActor.isVisible = false
        if (script.isRunning) script.finish()
    }
}

/** EndCommand under the names the scripts end with. */
typealias EndScriptCommand = EndCommand
typealias FinishCommand = EndCommand
typealias FinishScriptCommand = EndCommand
typealias ArenaFinishCommand = EndCommand
typealias ArenaActorEndCommand = EndCommand
typealias StopCommand = EndCommand
typealias StopScript = EndCommand
typealias LeaveCommand = EndCommand
