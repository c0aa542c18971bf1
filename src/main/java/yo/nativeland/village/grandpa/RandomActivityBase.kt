package yo.nativeland.village.grandpa

import kotlin.random.Random
import rs.core.MpLogger
import rs.core.random.ArrayPicker
import yo.lib.mp.gl.landscape.arena.ActivityResult
import yo.nativeland.village.VillageTarget
import yo.nativeland.village.human.GoTargetHumanCommand
import yo.nativeland.village.human.HumanAction

abstract class RandomActivityBase(id: String): HumanAction(id) {

  private var needsInit = false
  
  init {
    // Turned off for every random activity.
    needsUpdate = false
  }

  // region[onResume]
  private fun scheduleNextRun() {
    scheduleRandomWait()
  }

  // endregion

  // region[others]
  /**
   * Waits a random time before the next activity is set up.
   */
  protected fun scheduleRandomWait() {
    // Waits from 1000 to 30000 ms, both ends inclusive. When MpLogger.rd is set, the wait is
    // always 1000 ms.
    var schedule = LongRange(1000L, 30 * 1000L)
    if (MpLogger.rd) {
      schedule = LongRange(1000L, 1000L)
    }
    // Set before the delay so that, once it ends, shouldSkipThink runs setUpActors exactly once.
    needsInit = true
    val delay = schedule.random(Random)
    addDelayedCommand(delay)
  }

  protected fun addActivityCommand() {
    val actor1 = VillageTarget()
    actor1.isFlagSet = true
    insertCommand(GoTargetHumanCommand(actor1))
  }

  override fun checkActivity(activityId: String): ActivityResult {
    // Every incoming activity is refused.
    return ActivityResult.REJECT
  }

  fun resetSchedule() {
    scheduleRandomWait()
  }

  override fun isUninterruptible(): Boolean {
    // Each call marks the spine actor exited and starts a new random wait, and it always returns
    // true.
    spineActor.exited()
    scheduleNextRun()
    return true
  }

  protected fun pickRandomActor(): HumanAction {
    val al = createCandidates().toMutableList()
    al.forEach {
      // setLevel runs on every candidate before isAvailable is read.
      it.setLevel(actor)
    }
    val available = al.filter { it.isAvailable }
    val scriptArenaActors = available
      .map { Pair(it.floatWeight, it) }
      .toTypedArray()
    // Weighted by each available candidate's floatWeight.
    val value = ArrayPicker(*scriptArenaActors).pickWeighted()
    return value as HumanAction
  }

  /**
   * After a scheduled wait, runs [setUpActors] once and skips this think.
   */
  override val shouldSkipThink: Boolean
    get() {
      if (needsInit) {
        needsInit = false
        setUpActors()
        return true
      }
      return super.shouldSkipThink
    }

  protected abstract fun setUpActors()

  protected abstract fun createCandidates(): Array<HumanAction>

  // endregion

}
