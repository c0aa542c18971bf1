package yo.nativeland.village.commands

/**
 * A go to an x on the actor's level, walking or, with setRun(true), running.
 */
class GoToXCommand(x: Float) : CommandGo(x) {
    private var run = false

    fun setRun(value: Boolean) {
        run = value
    }

    override fun start() {
        if (run) script.startRunning() else script.startWalking()
        super.start()
    }
}
