package yo.nativeland.village.grandpa

import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.lib.mp.gl.landscape.arena.ArenaActorState

class WaterSplash(arena: ArenaActorState) : ArenaActor(arena) {

    override fun onInitialized() {
        // Runs once initialized and adds this actor to the arena's display container.
        actorState.container.addChild(this)
    }

    companion object {
    }

    init {
        setName("water_splash")
        assetName = "grandpa"
        skinName = "grandpa"
        setSkinNames(arrayOf("water_splash.skel"))
        setStartAnimation("animation")
        scale = 0.23437499f
    }
}
