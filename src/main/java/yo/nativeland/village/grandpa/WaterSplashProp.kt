package yo.nativeland.village.grandpa

import yo.lib.mp.gl.landscape.arena.Arena
import yo.lib.mp.gl.landscape.arena.ArenaActor

class WaterSplashProp(arena: Arena): ArenaActor(arena) {

  override fun attachTo() {
    // Attaching adds the splash to the level's display container.
    arenaLevel.getDisplayContainer().addChild(this)
  }

  init {
    name = "water_pluh"
    addGrandpaAnimation("grandpa")
    animationName = "grandpa"
    skinNames = arrayOf("water_pluh.skel")
    startAnimation = "animation"
    scale = 0.78124994f
  }

}
