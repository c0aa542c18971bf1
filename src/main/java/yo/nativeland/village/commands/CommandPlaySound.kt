package yo.nativeland.village.commands

import yo.lib.mp.gl.landscape.arena.command.ArenaCommand

/**
 * Plays a sound once, then finishes immediately.
 */
open class CommandPlaySound(private val path: String) : ArenaCommand() {
    private var soundId = 0L
    private var volume = 1.0f
    private val description = "playSound($path)"


    fun setSoundId(soundId: Long) {

        this.soundId = soundId
    }

    fun setVolume(volume: Float) {

        this.volume = volume
    }

    override fun start() {

        // A sound id of 0 means none is set, so the sound is played without an id.
        if (soundId == 0L) {
            script2.stateMachine.playSound(path, false, volume)
        } else {
            script2.stateMachine.playSoundWithId(soundId, path, false, volume)
        }

        finish()
    }

    override fun getName2(): String {
        return description
    }
}
