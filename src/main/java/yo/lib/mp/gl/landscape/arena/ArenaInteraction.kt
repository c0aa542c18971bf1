package yo.lib.mp.gl.landscape.arena

import yo.lib.mp.gl.landscape.arena.command.ArenaCommand

/**
 * Two scripts doing one thing together, in turns. When started, the interaction drives the
 * scripts (ScriptArenaActor.injectAI; with StartMode.FIRST only the first one): each time a
 * script runs out of commands it asks for its next turn, which goes to [onScript] for the first
 * script and [onBuildTurn] for the second. Each script gets the other in its approachSet, so
 * BarrierCommands keep them in step. [stop] gives the scripts back their own thinking.
 */
abstract class ArenaInteraction(
    val actorA: ScriptArenaActor,
    val actorB: ScriptArenaActor,
    val startMode: StartMode,
) : Interaction() {
    /** Milliseconds the turns wait before they start (read by subclasses). */
    var delay = 0L

    private val turnA: (ArenaCommand) -> Unit = { onScript(actorA) }
    private val turnB: (ArenaCommand) -> Unit = { onBuildTurn(actorB) }

    override fun onStart() {
        for (s in arrayOf(actorA, actorB)) {
            s.approachSet.add(actorA)
            s.approachSet.add(actorB)
        }
        actorA.injectAI(this, turnA)
        if (startMode == StartMode.BOTH) actorB.injectAI(this, turnB)
    }

    /** Ends the interaction: the scripts that it still drives think for themselves again. */
    fun stop() {
        if (!isStarted() || isFinished()) return
        finish()
        actorA.releaseAI(turnA)
        actorB.releaseAI(turnB)
        for (s in arrayOf(actorA, actorB)) {
            s.approachSet.remove(actorA)
            s.approachSet.remove(actorB)
        }
        onStop()
    }

    /** The first script's turn: add its next commands. */
    protected abstract fun onScript(s: ScriptArenaActor)

    /** The second script's turn: add its next commands. */
    protected abstract fun onBuildTurn(s: ScriptArenaActor)

    protected open fun onStop() {
    }

    enum class StartMode {
        /** Both scripts are driven from the start. */
        BOTH,

        /** Only the first script is driven. */
        FIRST,
    }

    /** Whether the two actors meet in one place (LOCAL) or act from afar (REMOTE). */
    enum class Kind {
        LOCAL, REMOTE
    }
}

/** ArenaInteraction with its turns named stepA and stepB. */
abstract class ScriptArenaPair(a: ScriptArenaActor, b: ScriptArenaActor, startMode: StartMode) : ArenaInteraction(a, b, startMode) {
    override fun onScript(s: ScriptArenaActor) = stepA(s)

    override fun onBuildTurn(s: ScriptArenaActor) = stepB(s)

    protected abstract fun stepA(s: ScriptArenaActor)

    protected abstract fun stepB(s: ScriptArenaActor)
}
