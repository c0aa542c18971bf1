package rs.lib.mp.sound

/** Creates sound channels for a sound manager (stand-in: plain [SoundChannel]s). */
object SoundFactory {
    fun create(soundManager: Any?, path: String): SoundChannel = SoundChannel(path)
}
