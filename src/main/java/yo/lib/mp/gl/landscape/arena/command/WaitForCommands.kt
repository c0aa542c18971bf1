package yo.lib.mp.gl.landscape.arena.command

import rs.core.event.TypedSignal
import rs.core.task.Task

/** Waits for [task] to finish (starting it when nobody has); no task: finishes at once. */
open class WaitForTaskCommand(val task: Task?) : ArenaCommand() {
    override val name2: String
        get() = "waitForTask"

    override fun start() {
        super.start()
        val task = task
        if (task == null) {
            finish()
            return
        }
        if (!task.isStarted) task.start()
        if (task.isFinished) finish()
    }

    override fun update(dt: Float) {
        super.update(dt)
        if (!finished && (task?.isFinished != false || stopRequested)) finish()
    }
}

/** Waits until [condition] holds (checked as it starts and on every update). */
open class WaitForCommand(val condition: () -> Boolean) : ArenaCommand() {
    override val name2: String
        get() = "waitFor"

    override fun start() {
        super.start()
        if (condition()) finish()
    }

    override fun update(dt: Float) {
        super.update(dt)
        if (!finished && (stopRequested || condition())) finish()
    }
}

/** Waits until [signal] is sent. */
open class ArenaWait(val signal: TypedSignal<*>) : ArenaCommand() {
    private val listener: (Any?) -> Unit = { if (!finished) finish() }

    override val name2: String
        get() = "waitForSignal"

    @Suppress("UNCHECKED_CAST")
    override fun start() {
        super.start()
        (signal as TypedSignal<Any?>).addOnce(listener)
    }

    override fun update(dt: Float) {
        super.update(dt)
        if (!finished && stopRequested) finish()
    }

    @Suppress("UNCHECKED_CAST")
    override fun onFinish() {
        (signal as TypedSignal<Any?>).remove(listener)
    }
}

/** WaitForTaskCommand under the name it waits for a skeleton's load by. */
typealias SkeletonCommand = WaitForTaskCommand

/** ScriptCommand under the names scripts run sub-scripts by. */
typealias RunScriptCommand = ScriptCommand
typealias ActorScriptCommand = ScriptCommand

/** PlayCommand under the names scripts play an animation by. */
typealias AnimationCommand = PlayCommand
typealias PlayAnimationCommand = PlayCommand
