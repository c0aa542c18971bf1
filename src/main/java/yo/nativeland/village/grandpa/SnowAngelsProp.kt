package yo.nativeland.village.grandpa

import yo.lib.mp.gl.landscape.arena.Arena
import yo.lib.mp.gl.landscape.arena.ArenaActor

class SnowAngelsProp(arena: Arena): ArenaActor(arena) {

  override fun attachTo() {
    // Added to the level's display container rather than the arena's.
    arenaLevel.getDisplayContainer().addChild(this)
  }

  init {
    name = "snow_angels"
    addGrandpaAnimation("grandpa")
    animationName = "grandpa"
    skinNames = arrayOf("snow_angels.skel")
    startAnimation = "idle"
    scale = 0.78124994f
    // Not interactive, and its z-order updates as it moves.
    isInteractive = false
    isZOrderUpdateEnabled = true
  }

}
