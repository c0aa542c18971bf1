package yo.nativeland.village.moroz

import yo.lib.mp.gl.landscape.arena.command.PlayCommand
import yo.lib.mp.gl.landscape.arena.scheduleSound

class SoundGreeting(private val animName: String, private val soundName: String) : GreetingSequence("ded_greeting") {

    var volume = 1f
    var soundStart = 0L

    private fun playSound() {
        val morozActor = this.morozActor
        val morozStateMachine = morozActor.villageArena
        val sound = morozStateMachine.soundPool.getSound(soundName)
        // Plays after a soundStart offset at the set volume.
        arenaContext.scheduleSound(soundStart, sound, volume = volume)
    }

    override fun onStart4() {
        playSound()
        // The animation uses track 1, which onStop clears.
        addCommand(PlayCommand(1, animName))
    }

    override fun onStop() {
        arenaActor.clearTrack(1)
    }
}
