package yo.lib.mp.gl.landscape.arena.command

import kotlin.reflect.KClass
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor

/**
 * Runs a script's commands one after another. A command starts when the one before it has
 * finished (or was stopped); commands added while the processor is working wait in the deferred
 * queue and join the main queue when that work is done. When the queue runs dry on a tick, the
 * script is asked to think, so that it can add the next commands; a script that adds none has
 * nothing left to do and finishes. A script driven by an interaction (aiFunc) asks the
 * interaction for its next turn instead.
 */
class CommandProcessor(val script: ScriptArenaActor) {
    /** Added and not yet started, in order. */
    val pendingCommands = ArrayDeque<ArenaCommand>()

    /** Added while the processor was working; moved to pendingCommands afterwards. */
    val deferredQueue = ArrayList<ArenaCommand>()

    /** Started and still running: the current command, or nothing. */
    val activeCommands = ArrayList<ArenaCommand>()

    var currentCommand: ArenaCommand? = null
        private set

    /** The key the current command was made under (see CommandFactory), or null when idle. */
    val currentCommandType: KClass<*>?
        get() = currentCommand?.type

    private var processing = false

    /** The command that ran last; handed to an interaction when it is asked for a turn. */
    private var lastCommand: ArenaCommand? = null

    fun isProcessing(): Boolean = processing

    /**
     * True when nothing runs and nothing waits in the main queue (the deferred queue is apart). A callback that is
     * running does not count: inside it, the queue it was put in is empty.
     */
    fun isEmpty(): Boolean = (currentCommand == null || currentCommand is CallbackCommand) && pendingCommands.isEmpty()

    fun add(cmd: ArenaCommand) {
        cmd.script = script
        pendingCommands.addLast(cmd)
    }

    /** Puts [commands] into the main queue before the [index]th waiting command. */
    fun insertAll(index: Int, commands: List<ArenaCommand>) {
        commands.forEach { it.script = script }
        pendingCommands.addAll(index, commands)
    }

    fun addDeferred(cmd: ArenaCommand) {
        cmd.script = script
        deferredQueue.add(cmd)
    }

    /** Starts the next commands at once (those that finish while starting are passed over). */
    fun process() {
        if (processing) return
        processing = true
        try {
            advance()
        } finally {
            processing = false
        }
        flushDeferred()
    }

    /**
     * Starts what waits, updates the running command by [dt] seconds, then starts the next ones.
     * With nothing left to run, the script thinks once (or its interaction takes a turn), and
     * what it added starts at once; a script that added nothing finishes.
     */
    fun tick(dt: Float) {
        if (processing) return
        processing = true
        try {
            advance()
            val cmd = currentCommand
            if (cmd != null && !cmd.finished && cmd in activeCommands) {
                cmd.update(dt)
            }
            advance()
        } finally {
            processing = false
        }
        flushDeferred()
        if (isEmpty() && script.isRunning) {
            val ai = script.aiFunc
            if (ai != null) {
                // An interaction drives the script: it is asked for the next turn.
                ai(lastCommand ?: EmptyCommand().also { it.script = script })
                process()
            } else {
                script.think()
                process()
                // Nothing was added: the script has nothing left to do (unless it joined an
                // interaction while thinking: its turns then come through aiFunc).
                if (isEmpty() && deferredQueue.isEmpty() && script.isRunning && script.aiFunc == null) script.finish()
            }
        }
    }

    /**
     * The run of the current command ends: the processor no longer updates it, and the next
     * command starts on the next advance. ArenaCommand.finish calls this.
     */
    fun stop() {
        currentCommand?.let { activeCommands.remove(it) }
    }

    /** Finishes the running command (its finish listeners are called). */
    fun finishCurrent() {
        currentCommand?.finish()
    }

    /** Drops the running command without finishing it; a running child script is cancelled. */
    fun cancelCurrent() {
        val cmd = currentCommand ?: return
        currentCommand = null
        activeCommands.remove(cmd)
        if (cmd is ScriptCommand) cmd.cancel() else cmd.requestStop()
        cmd.dispose()
    }

    /** Drops the commands that have not started yet. */
    fun clear() {
        val dropped = pendingCommands.toList()
        pendingCommands.clear()
        dropped.forEach { it.dispose() }
    }

    private fun advance() {
        while (true) {
            val cmd = currentCommand
            if (cmd != null) {
                if (!cmd.finished && cmd in activeCommands) return
                currentCommand = null
                activeCommands.remove(cmd)
                lastCommand = cmd
                script.onCommandFinished(cmd)
                cmd.dispose()
            }
            val next = pendingCommands.removeFirstOrNull() ?: return
            currentCommand = next
            activeCommands.add(next)
            next.start()
        }
    }

    private fun flushDeferred() {
        if (deferredQueue.isEmpty()) return
        pendingCommands.addAll(deferredQueue)
        deferredQueue.clear()
        if (currentCommand == null) process()
    }
}
