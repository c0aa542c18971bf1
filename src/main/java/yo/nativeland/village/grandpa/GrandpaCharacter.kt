package yo.nativeland.village.grandpa

import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.lib.mp.gl.landscape.arena.ArenaActorState

/**
 * Grandpa skeleton actor.
 */
class GrandpaCharacter(arena: ArenaActorState) : ArenaActor(arena) {
    init {
        name = "sosiska"
        assetName = "grandpa"
        setSkinName("grandpa")
        setSkinNames(arrayOf("sosiska.skel"))
        setIdleAnimation("animation")
        scale = 0.78124994f
    }

    /**
     * Once initialised, the actor adds itself to the arena's display container so it is displayed.
     */
    override fun onInitialized() {
        actorState.container.addChild(this)
    }

    companion object
}
