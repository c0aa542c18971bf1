package yo.nativeland.village.commands

import yo.lib.mp.gl.landscape.arena.command.ArenaCommand
import yo.lib.mp.gl.landscape.parts.skeleton.TrackEntryOptions

/** Holds the actor in animation [animationName]; looping, it holds until the script moves on. */
class CommandPause(private val animationName: String) : ArenaCommand() {
    private var loop = false

    fun setLoop(value: Boolean) {
        loop = value
    }

    override fun start() {
        script.arenaTrackPlayer.play(0, TrackEntryOptions(animationName, loop))
        if (loop) finish()
    }

    override fun update(dt: Float) {
        waitForTrack(0, dt)
    }

    override val name2: String
        get() = "pause($animationName)"
}
