package yo.lib.mp.gl.landscape.arena.command

/** Waits [ms] milliseconds of script time, then finishes. A stop request ends the wait at once. */
open class WaitCommand(val ms: Long) : ArenaCommand() {
    private var elapsedMs = 0f

    override val name2: String
        get() = "wait"

    override fun start() {
        elapsedMs = 0f
        super.start()
        if (ms <= 0L) finish()
    }

    override fun update(dt: Float) {
        elapsedMs += dt * 1000f
        super.update(dt)
        if (!finished && (stopRequested || elapsedMs >= ms)) finish()
    }
}
