package yo.nativeland.village.grandpa

import yo.lib.mp.gl.landscape.arena.Arena
import yo.lib.mp.gl.landscape.arena.ArenaActor

class WaterSplashProp(arena: Arena): ArenaActor(arena) {

  override fun onInitialized() {
    // Once set up, the splash is added to the arena's display container.
    actorState.container.addChild(this)
  }

  init {
    name = "water_pluh"
    assetName = "grandpa"
    skinName = "grandpa"
    skinNames = arrayOf("water_pluh.skel")
    setIdleAnimation("animation")
    scale = 0.78124994f
  }

}
