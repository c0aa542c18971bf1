package rs.lib.mp.sound

/** Stand-in for a playing sound's channel: no audio; it keeps whether it plays or is paused. */
open class SoundChannel(val path: String) {
    private var isPlaying: Boolean = false
    private var paused = false

    fun play() {
        isPlaying = true
    }

    fun setPaused(value: Boolean) {
        paused = value
    }

    fun stop() {
        isPlaying = false
    }
}
