/*
 * Acts as a meeting point for the scripts in approachSet. While any script with an AI function is
 * running some other command type, update returns and the barrier keeps waiting. Once all of them
 * are at a barrier, the barrier finishes the others' commands and then itself.
 */
package yo.lib.mp.gl.landscape.arena.command

import rs.core.service.Logger

class BarrierCommand : ArenaCommand() {

    // Waits until every script with an AI function runs a barrier, then finishes all of them
    override fun update(dt: Float) {
        for (actor in this.script.approachSet) {
            if (actor.aiFunc != null && actor.commandProcessor.currentCommandType != BarrierCommand::class) {
                return
            }
        }
        for (actor in this.script.approachSet) {
            if (actor != this.script && actor.aiFunc != null) {
                if (actor.commandProcessor.currentCommand !is BarrierCommand) {
                    Logger.warn("actor", world.getName())
                    Logger.warn("script", this.script.scriptId)
                    error("currentCommand is not CommandBarrier")
                }
                // Every other AI script must be holding a BarrierCommand at this point; otherwise
                // the names are logged and an IllegalStateException is thrown.
                actor.commandProcessor.finishCurrent()
            }
        }

        finish()
    }


    override fun onStart() {}


    override fun onFinish() {

    }

    private val name = "Barrier"
    override val name2: String
        get() = name
}
