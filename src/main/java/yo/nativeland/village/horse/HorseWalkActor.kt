package yo.nativeland.village.horse

import rs.lib.mp.script.ScriptRunnable
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand
import yo.nativeland.village.commands.CommandGo

/**
 * The horse's main script: it runs the commands and scripts given to it (a gait command, a walk
 * to an x, a cart or a run) in order, and is idle when none is left.
 */
open class HorseWalkActor : HorseActorBase("horse_walk") {
    private var walkName = "walk"

    /** The walk animation family the horse uses ("walk", "far_walk" ...). */
    fun setWalkName(name: String) {
        walkName = name
    }

    fun getWalkName(): String = walkName

    /** True when no command or script is queued or running. */
    fun isIdle(): Boolean = commandQueue.isEmpty()

    /** Queues [script] (a run or a cart) to run as one step of the walk. */
    fun pushCommand(script: ScriptRunnable) = add(script)

    /** Queues [cmd] before the walk starts (the scenes give it the first move). */
    fun insert(cmd: ArenaCommand) = add(cmd)

    /** Queues [script], then calls [then] when it ends. */
    fun addThen(script: ScriptRunnable, then: () -> Unit) = add(script) { then() }

    override fun onEnter() {
        horse.walkType = walkName
    }

    /** A walk to [x], kept within the walk range of the horse's level. */
    fun walkWithinLevel(x: Float): CommandGo {
        val range = horse.level.walkRange
        return CommandGo(x.coerceIn(range.start, range.end))
    }
}
