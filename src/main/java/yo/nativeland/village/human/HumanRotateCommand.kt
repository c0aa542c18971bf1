package yo.nativeland.village.human

import yo.lib.mp.gl.landscape.arena.ScriptArenaActor

/**
 * Turns a human to one of the eight walk angles (see Angle8Util) before it starts stepping.
 */
class HumanRotateCommand(private val angle8: Int) : ScriptArenaActor("rotate") {
    /** CommandGo runs it as a sub-script: it turns the actor of the script that runs it. */
    override fun doSetup() {
        if (!hasActor()) (parent as? ScriptArenaActor)?.let { actor = it.actor }
        super.doSetup()
    }

    override fun doStart() {
        super.doStart()
        (arenaActor as HumanActor).angle8 = angle8
        finish()
    }
}
