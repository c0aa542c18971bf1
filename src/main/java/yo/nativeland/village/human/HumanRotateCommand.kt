package yo.nativeland.village.human

import yo.lib.mp.gl.landscape.arena.ScriptArenaActor

/**
 * Turns a human to one of the eight walk angles (see Angle8Util) before it starts stepping.
 */
class HumanRotateCommand(private val angle8: Int) : ScriptArenaActor("rotate") {
    override fun doStart() {
        super.doStart()
        (arenaActor as HumanActor).angle8 = angle8
        finish()
    }
}
