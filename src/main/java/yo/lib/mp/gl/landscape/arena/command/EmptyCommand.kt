package yo.lib.mp.gl.landscape.arena.command

/** Does nothing: it finishes as it starts. */
open class EmptyCommand : ArenaCommand() {
    override val name2: String
        get() = "empty"

    override fun start() {
        super.start()
        finish()
    }
}
