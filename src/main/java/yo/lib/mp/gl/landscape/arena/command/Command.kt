package yo.lib.mp.gl.landscape.arena.command

/** An ArenaCommand whose updates go to [onTick] and whose name is its [getLabel]. */
abstract class Command : ArenaCommand() {
    override val name2: String
        get() = getLabel()

    open fun getLabel(): String = "command"

    /** Called on every update with the seconds passed. */
    protected open fun onTick(dt: Float) {
    }

    override fun update(dt: Float) {
        super.update(dt)
        if (!finished) onTick(dt)
    }
}
