/*
 * A greeting that plays a named sound from the arena's pool, at soundStart and volume, while
 * animName plays on track 1. It clears that track when it stops.
 */
package yo.nativeland.village.moroz

import rs.lib.mp.gl.actor.Actor
import yo.lib.mp.gl.landscape.arena.command.PlayCommand
import yo.lib.mp.gl.landscape.arena.scheduleSound

class SoundGreeting(private val animName: String, private val soundName: String) : GreetingSequence("ded_greeting") {

    /**
     * The JvmName renames keep these accessors from clashing with the explicit setVolume,
     * getVolume and setSoundStart functions below.
     */
    var volume = 1f
        @JvmName("volumeValue") get
        @JvmName("assignVolume") set
    var soundStart = 0L
        @JvmName("assignSoundStart") set
    fun setVolume(value: Float) { volume = value }
    fun getVolume(): Float = volume
    fun setSoundStart(value: Long) { soundStart = value }

    /** Runs the greeting on [actor] (a Ded); [play] starts it. */
    fun attachTo(actor: Actor) { this.actor = actor }
    fun play() = launch()

    private fun playSound() {
        val sound = morozActor.villageArena.soundPool.getSound(soundName)
        arenaContext.scheduleSound(soundStart, sound, volume = volume)
    }

    override fun onInit() {
        playSound()
        addCommand(PlayCommand(1, animName))
    }

    override fun onStop() {
        // Clears the greeting's track so its animation does not keep playing after the stop.
        arenaActor.clearTrack(1)
    }
}
