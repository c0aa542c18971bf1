package yo.lib.mp.gl.landscape.arena.command

import rs.lib.mp.script.ScriptRunnable
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor

/**
 * Runs [child] as the sub-script of the owning script and finishes when the child finishes; [l]
 * is then called with this command. While the child runs, the owner's commands wait.
 */
class ScriptCommand(val child: ScriptRunnable, private val l: ((ArenaCommand) -> Unit)? = null) : ArenaCommand() {
    override val name2: String
        get() = "script"

    override fun start() {
        super.start()
        // A child arena script queued before its owner had an actor takes the owner's actor.
        if (child is ScriptArenaActor && !child.hasActor() && script.hasActor()) child.actor = script.actor
        child.onFinishSignal.add { onChildFinish() }
        script.runSubScript(child)
        // A child that ended while starting does not fire the signal added above again.
        if (child.isFinished && !finished) onChildFinish()
    }

    private fun onChildFinish() {
        if (finished) return
        finish()
        l?.invoke(this)
    }

    /** Asks the child to stop (it ends through its own exit). */
    override fun requestStop() {
        super.requestStop()
        if (child.isRunning) child.onStart()
    }

    fun cancel() {
        if (child.isRunning) child.cancel()
    }
}
