package yo.nativeland.village.commands

import yo.lib.mp.gl.landscape.arena.command.ArenaCommand
import yo.lib.mp.gl.landscape.parts.skeleton.TrackEntryOptions

/**
 * The first step of a walk: sets the leading leg and starts the move animation at the given time
 * scale, then finishes.
 */
class StartStepCommand : ArenaCommand() {
    var leadingLeg = 0
    var timeScale = 1f

    override fun start() {
        val actor = script.arenaActor
        if (leadingLeg != 0) actor.leadingLeg = leadingLeg
        script.arenaTrackPlayer.play(0, TrackEntryOptions(actor.animationName(actor.moveAnimation), loop = true, timeScale = timeScale))
        finish()
    }

    override val name2: String
        get() = "startStep(leg=$leadingLeg)"
}
