package rs.lib.mp.sound

/** Stand-in for a sound clip: no audio. It keeps whether it is loaded, playing or disposed. */
open class Sound(val path: String) {
    private var isLoaded: Boolean = false
    private var isPlaying: Boolean = false
    private var isDisposed: Boolean = false

    fun load() {
        isLoaded = true
    }

    fun preload() {
        load()
    }

    fun play() {
        if (isDisposed) return
        isPlaying = true
    }

    fun stop() {
        isPlaying = false
    }

    fun dispose() {
        stop()
        isDisposed = true
    }
}
