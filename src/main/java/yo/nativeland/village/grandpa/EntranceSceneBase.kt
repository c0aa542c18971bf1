package yo.nativeland.village.grandpa

import rs.lib.mp.math.Vector2
import yo.nativeland.village.commands.ArenaWalkCommand
import yo.nativeland.village.human.HumanAction
import yo.nativeland.village.map.AboveRoadMap

abstract class EntranceSceneBase(id: String): HumanAction(id) {

  val villageMap: AboveRoadMap
    get() {
      return level.getMapData().getAboveRoad()
    }

  init {
    // Set in init, so every entrance scene is trackable.
    trackable = true
  }

  // region[others]
  protected fun scrollIn() {
    val aboveRoadMap = villageMap
    // Starts at x 0 on the map's start line. The second walk reverses the first, and it ends
    // exactly, with a stop.
    actor.setWorldPositionXZ(Vector2(0f, aboveRoadMap.startAnimation))
    addCommand(ArenaWalkCommand(200f))
    addCommand(ArenaWalkCommand(-200f).also {
      it.isWithStop = true
      it.isExact = true
    })
  }

  // endregion

}
