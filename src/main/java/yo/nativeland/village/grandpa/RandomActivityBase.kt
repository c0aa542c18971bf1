package yo.nativeland.village.grandpa

import kotlin.random.Random
import rs.core.MpLogger
import rs.core.random.RandomUtil
import rs.lib.mp.script.ScriptRunnable
import yo.lib.mp.gl.landscape.arena.ActivityResult
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand
import yo.lib.mp.gl.landscape.arena.command.ScriptCommand
import yo.nativeland.village.VillageArena
import yo.nativeland.village.VillageTarget
import yo.nativeland.village.human.GoTargetHumanCommand
import yo.nativeland.village.human.HumanAction

abstract class RandomActivityBase(id: String): HumanAction(id) {
    /** The human the chooser drives. */
    @get:JvmName("humanValue")
    val human: yo.nativeland.village.human.HumanActor get() = getHuman()

  private var needsInit = false
  
  init {
    // Turned off for every random activity.
    setNeedsUpdate(false)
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

  /** The first idle pick of a new chooser: the same as resetSchedule. */
  fun selectIdleActivity() = resetSchedule()

  /** The village arena the chooser runs in. */
  fun village(): VillageArena = actorState as VillageArena

  /** Called when the chooser has nothing queued: picks what comes next. */
  protected open fun chooseNextAction() {
  }

  override fun onThink() = chooseNextAction()

  // --- the names the choosers use for ScriptArenaActor members ------------------------------------
  fun actor() = actor
  fun pushCommand(script: ScriptRunnable) = add(script)
  fun queueCommand(cmd: ArenaCommand) = add(cmd)
  fun start(script: ScriptRunnable) = add(script)
  fun runCommand(script: ScriptRunnable, l: (ArenaCommand) -> Unit) = add(script, l)
  fun runTransitionAnimations(name: String) = addPlayBlended(name)
  fun addDelayedCommand(delayMs: Long) = addWait(delayMs)
  fun insertCommand(script: ScriptRunnable) = insertCommand(ScriptCommand(script))
  val locationName: String get() = moment.getSeasonId()

  override fun isUninterruptible(): Boolean {
    // Each call marks the spine actor exited and starts a new random wait, and it always returns
    // true.
    spineActor.exited()
    scheduleNextRun()
    return true
  }

  protected fun pickRandomActor(): HumanAction? {
    val al = createCandidates().toMutableList()
    al.forEach {
      // Each candidate gets the actor before isAvailable is read.
      it.actor = actor
    }
    val available = al.filter { it.isAvailable }
    val scriptArenaActors = available
      .map { Pair(it.floatWeight, it) }
      .toTypedArray()
    if (scriptArenaActors.isEmpty()) return null
    // Weighted by each available candidate's floatWeight.
    return RandomUtil.pickWeighted(*scriptArenaActors)
  }

  /**
   * After a scheduled wait, runs [setUpActors] once and skips this think.
   */
  override fun shouldSkipThink(): Boolean {
      if (needsInit) {
        needsInit = false
        setUpActors()
        return true
      }
      return super.shouldSkipThink()
    }

  protected abstract fun setUpActors()

  protected abstract fun createCandidates(): Array<HumanAction>

  // endregion

}
