package yo.lib.mp.gl.landscape.arena

/** Something two or more scripts do together; it starts once and finishes once. */
open class Interaction {
    private var started = false
    private var finished = false

    fun isStarted(): Boolean = started

    fun isFinished(): Boolean = finished

    fun start() {
        if (started) return
        started = true
        onStart()
    }

    fun finish() {
        if (finished) return
        finished = true
        onFinish()
    }

    protected open fun onStart() {
    }

    protected open fun onFinish() {
    }
}
