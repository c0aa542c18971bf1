package yo.nativeland.village.grandpa

import yo.lib.mp.gl.landscape.arena.Arena
import yo.lib.mp.gl.landscape.arena.ArenaActor

class SnowAngelsProp(arena: Arena): ArenaActor(arena) {

  override fun onInitialized() {
    // Added to the arena's display container once its skeleton is set up.
    actorState.container.addChild(this)
  }

  init {
    name = "snow_angels"
    assetName = "grandpa"
    skinName = "grandpa"
    skinNames = arrayOf("snow_angels.skel")
    setIdleAnimation("idle")
    scale = 0.78124994f
    // Not interactive, and its z-order updates as it moves.
    isInteractive = false
    setZOrderUpdateEnabled(true)
  }

}
