package yo.nativeland.village.grandpa

import yo.lib.mp.gl.landscape.arena.Arena
import yo.lib.mp.gl.landscape.arena.ArenaActor

class StickProp(arena: Arena): ArenaActor(arena) {

  override fun onInitialized() {
    // Added to the arena's display container once its skeleton is set up.
    actorState.container.addChild(this)
  }

  init {
    name = "stick"
    assetName = "grandpa"
    skinName = "grandpa"
    skinNames = arrayOf("stick.skel")
    setIdleAnimation("animation")
    scale = 0.78124994f
  }

}
