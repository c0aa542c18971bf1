package yo.nativeland.village.stork

import rs.core.util.NameUtil
import rs.lib.mp.spine.SpineObject
import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.lib.mp.gl.landscape.arena.ArenaActorState

/**
 * A stork: the adult ("father") that brings food to the nest, or the baby in the nest. The nest
 * script plays a track per adult ("tracks/fly_in_father"), so the adult's name matters.
 */
class Stork(arena: ArenaActorState, name: String) : ArenaActor(arena) {
    init {
        this.name = name
        setAtlasName("stork")
        setIdleAnimation(idleAnimations[0])
        setScale(if (name == "baby") 0.25f else 0.35f)
    }

    fun skeleton(): SpineObject = spineObject

    /**
     * Ready for a new flight (StorkArrival calls it as its script starts): shown, with nothing
     * left on its tracks. Unlike ArenaActor.reset, the running script goes on.
     */
    override fun reset() {
        show()
        if (isLoaded) resetAnimations()
    }

    fun runScriptWhenLoaded(script: rs.lib.mp.script.Script) = runScriptLoaded(script)

    companion object {
        /** Idles played at the nest, after the feeding. */
        val idleAnimations: Array<String> = NameUtil.makeNames("idle_", 2, 1)
    }
}
