/*
 * Plays one sound through the script's state machine, at once or after a delay in milliseconds,
 * then finishes.
 */
package yo.nativeland.village.commands

import yo.lib.mp.gl.landscape.arena.command.ArenaCommand

open class CommandPlaySound(private val path: String) : ArenaCommand() {
    /**
     * 0 plays without an id; any other value plays with that id.
     */
    private var soundId = 0L
    private var volume = 1.0f
    private val description = "playSound($path)"
    /** Milliseconds to wait before the sound plays. */
    var delay = 0L
    private var waitedMs = 0f


    fun setSoundId(soundId: Long) {

        this.soundId = soundId
    }

    fun setVolume(volume: Float) {

        this.volume = volume
    }

    override fun start() {
        if (delay <= 0L) play()
    }

    override fun update(dt: Float) {
        // dt is taken as seconds, so 0.016 adds 16 milliseconds.
        waitedMs += dt * 1000f
        if (waitedMs >= delay) play()
    }

    private fun play() {

        if (soundId == 0L) {
            script2.stateMachine.playSound(path, false, volume)
        } else {
            script2.stateMachine.playSoundWithId(soundId, path, false, volume)
        }

        // Finishing makes this command play at most once.
        finish()
    }

    override val name2: String
        get() = description
}
