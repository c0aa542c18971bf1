package yo.nativeland.village.grandpa

import yo.lib.mp.gl.landscape.arena.command.ArenaCommand

/**
 * Enters the activity grandpa is going to (the one set with setGoingActivity), so that other
 * actors see him busy with it; without one it does nothing.
 */
class ActivityCommand : ArenaCommand() {
    override fun start() {
        if (world.goingActivity != null) world.enterGoingActivity()
        finish()
    }

    override val name2: String
        get() = "activity"
}
