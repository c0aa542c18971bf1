/*
 * A human action in which the actor leaves home for a bench, sits there and plays weighted random
 * standing animations, then walks back home once a random idle time has passed. onInit sets the
 * coffee home animations and queues the walk out; onThink either queues the return or one more
 * idle pick; doFinish removes the home animations again. Subclasses supply the weighted choices,
 * and the action is offered only in fine weather.
 */
package yo.nativeland.village.grandpa

import kotlin.random.Random
import rs.core.log
import rs.core.random.RandomUtil
import rs.lib.mp.math.Vector2
import rs.lib.mp.script.ScriptRunnable
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand
import yo.lib.mp.gl.landscape.arena.StopCommand
import yo.nativeland.village.VillageArena
import yo.nativeland.village.commands.ClearCommand
import yo.nativeland.village.human.HomeAnimationNames
import yo.nativeland.village.human.HumanAction
import yo.nativeland.village.human.EnterHomeCommand
import yo.nativeland.village.human.ExitHomeCommand

abstract class CoffeeBreakBase(id: String): HumanAction(id) {
  /**
   * Drawn once per instance, from 60000 up to but not including 120000 ms, and compared with
   * elapsedMs on each think.
   */
  private var idleThreshold = Random.nextLong(60000, 120000)

  override val isAvailable: Boolean
    get() = weather.isFine()

  val offsetPoint: Vector2
    get() {
      val actor2 = spineActor
      // The second component is fixed at 65 and the first comes from the arena's per-actor bench
      // offset; the result is added to node 34's position to give the bench spot.
      return Vector2((actorState as VillageArena).benchOffsets.offsetFor(actor2), 65f)
    }

  /**
   * Once the idle time has run out the actor walks home,
   * otherwise a random standing animation is played.
   */
  override fun onThink() {
    if (elapsedMs > idleThreshold) {
      // The return runs in queue order: stand at the bench, then move to node 2 facing direction
      // 2, walk home, clear, enter home and stop.
      arenaActor.setWorldPositionXZ(navigation.getNode(34).position + offsetPoint)
      spineActor.direction = 1
      addPlay("coffee/stand")
      enqueueCallback(::placeAtBench)

      addPlay("coffee/walk_to_home")
      addCommand(ClearCommand())
      addCommand(EnterHomeCommand())
      addCommand(StopCommand())
    } else {
      val value = RandomUtil.pickWeighted(*choices)
      addPlay(value)
    }
  }

  override fun doFinish() {
    super.doFinish()
    spineActor.setHomeAnimations(null)
  }

  override fun onInit() {
    super.onInit()
    spineActor.setHomeAnimations(HomeAnimationNames("coffee/home_out", "coffee/home_in"))
    // With flag 1 the actor is only moved to the bench spot, and the whole walk-out sequence below
    // is skipped.
    if (hasFlag(1)) {
      moveToNodeOffset(34, offsetPoint)
      return
    }
    val position1 = toImageSpace(navigation.getNode(34).position + offsetPoint)
    val delta = toImageSpace(navigation.getNode(2).position)
    val vector2 = position1 - delta
    // The bench-minus-node-2 delta is divided by the actor scale, so a scale of 0.5 doubles it;
    // its second component is then negated and the result is only logged.
    val spineBenchDelta = vector2 * (1f / arenaActor.scale)
    spineBenchDelta.data[1] = -spineBenchDelta.data[1]
    log("spineBenchDelta=${spineBenchDelta}")
    // Queue order: clear, sit, exit home, face right, walk to bench, snap to the bench spot, sit.
    addCommand(ClearCommand())
    addCommand(HumanAction.SitCommand())
    addCommand(ExitHomeCommand())
    enqueueCallback(::faceAndStand)
    addPlay("coffee/walk_to_bench")

    enqueueCallback(::placeAtStart)

    addPlay("coffee/sit")
  }

  private fun faceAndStand(
    it: ScriptRunnable
  ) {
    spineActor.resetAnimations()
    spineActor.direction = 1
  }

  private fun placeAtStart(
    it: ScriptRunnable
  ) {
    arenaActor.setWorldPositionXZ(navigation.getNode(34).position + offsetPoint)
  }

  private fun placeAtBench(
    it: ScriptRunnable
  ) {
    spineActor.direction = 2
    arenaActor.setWorldPositionXZ(navigation.getNode(2).position)
  }

  /** Queues [callback], which is told with this script when its turn comes. */
  @JvmName("enqueueScriptCallback")
  fun enqueueCallback(callback: (ScriptRunnable) -> Unit) = enqueueCallback { _: ArenaCommand -> callback(this) }

  /**
   * Pairs of a weight and an animation name for the idle stand picks.
   */
  protected abstract val choices: Array<Pair<Float, String>>
}
