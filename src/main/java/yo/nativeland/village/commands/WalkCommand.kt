package yo.nativeland.village.commands

import rs.lib.mp.math.Vector2
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand

/**
 * Walks the actor to the world point [target] (x, z), or, with a zero target, [steps] steps on.
 * Mode 2 runs, any other mode walks.
 */
class WalkCommand(private val steps: Int, private val target: Vector2) : ArenaCommand() {
    private var mode = 1

    constructor(target: Vector2) : this(0, target)

    fun setMode(value: Int) {
        mode = value
    }

    override fun start() {
        if (mode == 2) script.startRunning() else script.startWalking()
        val next: ArenaCommand = if (target.data[0] == 0f && target.data[1] == 0f) {
            DelayCommand.create(steps)
        } else {
            CommandGo(Vector2(target.data[0], target.data[1])).also { it.withStop = true }
        }
        script.commandProcessor.insertAll(0, listOf(next))
        finish()
    }

    override val name2: String
        get() = "walk($steps, $target)"
}
