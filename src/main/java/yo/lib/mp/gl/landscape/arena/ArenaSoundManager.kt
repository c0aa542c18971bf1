package yo.lib.mp.gl.landscape.arena

import rs.lib.mp.sound.Sound

/**
 * Stand-in for the arena's sound player: no audio. It hands out one Sound per path and keeps
 * whether it is paused.
 */
class ArenaSoundManager {
    private val sounds = HashMap<String, Sound>()

    var isPaused = false
        private set

    var isDisposed = false
        private set

    fun getSound(path: String): Sound = sounds.getOrPut(path) { Sound(path) }

    /** Plays [path] (nothing is heard); a sound played under an [id] replaces the one playing under it. */
    fun play(path: String, loop: Boolean = false, volume: Float = 1f, id: Long? = null): Sound {
        if (id != null) playing.remove(id)?.stop()
        val sound = getSound(path)
        sound.play()
        if (id != null) playing[id] = sound
        return sound
    }

    private val playing = HashMap<Long, Sound>()

    /** Plays [path] once at [volume], panned left (-1) to right (1). */
    fun playSound(path: String, volume: Float = 1f, pan: Float = 0f): Sound = play(path, false, volume)

    fun setPaused(value: Boolean) {
        isPaused = value
    }

    fun dispose() {
        sounds.values.forEach { it.dispose() }
        sounds.clear()
        isDisposed = true
    }
}
