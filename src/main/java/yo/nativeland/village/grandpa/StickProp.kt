package yo.nativeland.village.grandpa

import yo.lib.mp.gl.landscape.arena.Arena
import yo.lib.mp.gl.landscape.arena.ArenaActor

class StickProp(arena: Arena): ArenaActor(arena) {

  override fun attachTo() {
    // Added to the level's display container when it is attached.
    arenaLevel.getDisplayContainer().addChild(this)
  }

  init {
    name = "stick"
    addGrandpaAnimation("grandpa")
    animationName = "grandpa"
    skinNames = arrayOf("stick.skel")
    startAnimation = "animation"
    scale = 0.78124994f
  }

}
