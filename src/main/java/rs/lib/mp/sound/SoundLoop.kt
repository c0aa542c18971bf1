package rs.lib.mp.sound

/** Stand-in for a looping sound: no audio; it keeps whether it runs, is paused or disposed. */
open class SoundLoop(val path: String) {
    private var isStarted: Boolean = false
    private var paused = false
    private var isDisposed: Boolean = false

    fun start() {
        isStarted = true
    }

    fun setPaused(value: Boolean) {
        paused = value
    }

    fun dispose() {
        isStarted = false
        isDisposed = true
    }
}
