package yo.nativeland.village.commands

import yo.lib.mp.gl.landscape.arena.command.ArenaCommand
import yo.lib.mp.gl.landscape.parts.skeleton.TrackEntryOptions

/**
 * Plays one animation on track 0 and finishes when it completes. Subclasses may act on every tick
 * through onTick.
 */
open class PlayAnimationCommand(private val animationName: String) : ArenaCommand() {
    override fun start() {
        world.isVisible = true
        script.arenaTrackPlayer.play(0, TrackEntryOptions(animationName))
    }

    override fun update(dt: Float) {
        onTick(dt)
        waitForTrack(0, dt)
    }

    protected open fun onTick(delta: Float) {
    }

    override val name2: String
        get() = "playAnimation($animationName)"
}
