package rs.lib.mp.sound

/** Creates sound loops for a sound manager (stand-in: plain [SoundLoop]s). */
object SoundLoopFactory {
    fun create(soundManager: Any?, path: String): SoundLoop = SoundLoop(path)
}
