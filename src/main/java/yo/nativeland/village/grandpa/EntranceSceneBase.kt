package yo.nativeland.village.grandpa

import rs.lib.mp.math.Vector2
import yo.nativeland.village.VillageArena
import yo.nativeland.village.commands.CommandGo
import yo.nativeland.village.human.HumanAction
import yo.nativeland.village.map.AboveRoadLevel
import yo.nativeland.village.map.VillageLevel

abstract class EntranceSceneBase(id: String): HumanAction(id) {

  val villageMap: AboveRoadLevel
    get() {
      return (actorState as VillageArena).getVillageMap().levelOf(VillageLevel.Spot.ABOVE_ROAD) as AboveRoadLevel
    }

  // Every entrance scene is trackable.
  override val trackable: Boolean
    get() = true

  /** Called on every tick with the elapsed milliseconds. */
  protected open fun onStep(elapsed: Long) {
  }

  override fun onTick(dt: Long) {
    super.onTick(dt)
    if (isRunning) onStep(dt)
  }

  // region[others]
  protected fun scrollIn() {
    val aboveRoadMap = villageMap
    // Starts at x 0 at the map's depth. The second walk takes him back to x 0, and it ends
    // exactly, with a stop.
    arenaActor.setWorldPositionXZ(Vector2(0f, (aboveRoadMap as VillageLevel).z))
    add(CommandGo(200f))
    add(CommandGo(0f).also {
      it.withStop = true
      it.exact = true
    })
  }

  // endregion

  /** The entrance variant: 1 enters from the left (and ends facing right); set before start. */
  var variant = 0
    private set

  fun setVariant(value: Int) {
    variant = value
  }

  /** With the flag, the entrance ends with a greeting. */
  var flag = false
    private set

  fun setFlag(value: Boolean) {
    flag = value
  }

  /** Ends the entrance: turns to the variant's side, greets when the flag is set, and stops. */
  protected fun playEntrance() {
    enqueueCallback { arenaActor.direction = if (variant == 1) 2 else 1 }
    if (flag) addPlay("hello")
    enqueueStop()
  }

}
