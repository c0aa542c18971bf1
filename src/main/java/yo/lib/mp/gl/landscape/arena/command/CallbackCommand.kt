package yo.lib.mp.gl.landscape.arena.command

/** Calls [callback] when it starts, then finishes. */
class CallbackCommand(private val callback: (ArenaCommand) -> Unit) : ArenaCommand() {
    override val name2: String
        get() = "callback"

    override fun start() {
        super.start()
        callback(this)
        finish()
    }
}
