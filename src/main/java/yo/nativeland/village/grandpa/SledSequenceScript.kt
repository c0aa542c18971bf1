/*
 * Runs up to four grandpa sled rides in turn, each as a SledRideScript child that starts with
 * grandpa's current direction. The spot comes from setLevelId when a level has been set, and is
 * random otherwise. The first ride starts at once and each later one comes after a 2000 wait. When
 * a ride reports finished, the sequence finishes. A stopped sequence hands an idle grandma a
 * wander script.
 */
package yo.nativeland.village.grandpa

import kotlin.random.Random
import rs.core.DirectionUtil
import rs.lib.mp.script.ScriptRunnable
import yo.lib.mp.gl.landscape.arena.ArenaLevel
import yo.nativeland.village.DogActivity
import yo.nativeland.village.VillageArena
import yo.nativeland.village.grandma.GrandmaWanderScript
import yo.nativeland.village.map.VillageLevel

class SledSequenceScript: DogActivity("ScriptGrandpaGrandmaSledSequence") {
  /**
   * The constants() value means no level was set, and a random spot is used in that case.
   */
  private var levelId: ArenaLevel.LevelId = ArenaLevel.LevelId.constants()

  private var stepIndex = 0

  private fun onScriptFinished(it: ScriptRunnable) {
    if (!it.isFinished || isFinished) return
    finish()
  }

  init {
    // Sets the maximum number of loops to 4; the delay call below has no effect.
    setDuration(4)
    setDelay(0.4f)
  }

  // region[others]
  private fun villageArena(): VillageArena {
    return arena as VillageArena
  }


  override fun onThink() {
    // The index is raised before the check, so with four loops the fifth think queues nothing.
    stepIndex++
    if (stepIndex > maxLoops) return
    if (getStepIndex() != 1) {
      addDelayedCommand(2000L)
    }
    val spot: VillageLevel.Spot
    if (levelId != ArenaLevel.LevelId.constants()) {
      // Throws ClassCastException unless the value set is a VillageLevel.Spot.
      spot = levelId as VillageLevel.Spot
    } else {
      // Odds are 30% backyard and 70% road.
      spot = if (Random.nextFloat() < 0.3f) {
        VillageLevel.Spot.BACKYARD
      } else {
        VillageLevel.Spot.ROAD
      }
    }
    val sSledRideScript = SledRideScript(spot, DirectionUtil.convert(villageArena().grandpa.direction))
    addScript(sSledRideScript, ::onScriptFinished)
  }

  override fun doFinish() {
    super.doFinish()
    // Only a stopped sequence, with grandma running no script, gives her a freshly scheduled
    // wander script.
    if (isStopped && villageArena().grandma.script == null) {
      val grandma = villageArena().grandma
      val wanderScript = GrandmaWanderScript()
      wanderScript.resetSchedule()
      grandma.runScript(wanderScript)
    }
    resetState()
  }

  fun setLevelId(value: ArenaLevel.LevelId) {
    this.levelId = value
  }

  /** The name the village's sled ride starts the sequence by. */
  fun setTrackLevel(value: ArenaLevel.LevelId) = setLevelId(value)

  // The step members the sequence uses (DogActivity counts loops only).
  private val arena get() = actorState
  private fun setDuration(steps: Int) = setMaxLoops(steps)
  /** Kept only: the rides follow each other by the 2 s wait. */
  private fun setDelay(seconds: Float) {}
  private fun getStepIndex(): Int = stepIndex
  private fun addDelayedCommand(ms: Long) = addWait(ms)
  private fun resetState() = stopMovement()
  // endregion

}
