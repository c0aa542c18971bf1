package yo.nativeland.village.commands

import rs.lib.mp.math.Vector2
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand

/**
 * Walks the actor by [delta] from where it stands, or, with a zero delta, [steps] steps on. Mode 2
 * runs, any other mode walks.
 */
class WalkCommand(private val steps: Int, private val delta: Vector2) : ArenaCommand() {
    private var mode = 1

    constructor(delta: Vector2) : this(0, delta)

    fun setMode(value: Int) {
        mode = value
    }

    override fun start() {
        if (mode == 2) script.startRunning() else script.startWalking()
        val next: ArenaCommand = if (delta.data[0] == 0f && delta.data[1] == 0f) {
            DelayCommand.create(steps)
        } else {
            CommandGo(Vector2(world.worldX + delta.data[0], world.worldZ + delta.data[1])).also { it.withStop = true }
        }
        script.commandProcessor.insertAll(0, listOf(next))
        finish()
    }

    override val name2: String
        get() = "walk($steps, $delta)"
}
