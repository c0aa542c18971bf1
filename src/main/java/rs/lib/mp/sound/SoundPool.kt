package rs.lib.mp.sound

/** Creates sounds from a source (stand-in: plain [Sound]s named after it). */
object SoundPool {
    fun create(source: Any?): Sound = Sound(source.toString())
}
