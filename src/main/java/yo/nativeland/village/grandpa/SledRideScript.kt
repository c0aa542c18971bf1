/*
 * A winter-only grandpa scene that rides a sled with grandma on it. onStart places grandpa, picks
 * a ride mode and speed, and queues onSledRide, which hands grandma an inner script and sets the
 * speed moving. onUpdate then advances grandpa by speed times delta on each tick, lowers the speed
 * while sliding, keeps grandma beside him and completes on arrival. In the cheer mode a fall is
 * queued after the cheer, followed by a push. On cleanup the bounds are restored and grandma's
 * script is completed, unless her own finish has already stopped this scene.
 */
package yo.nativeland.village.grandpa

import kotlin.random.Random
import rs.core.DirectionUtil
import rs.core.FloatRange
import rs.core.MotionScale
import rs.lib.mp.script.ScriptRunnable
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand
import yo.lib.mp.gl.landscape.arena.command.PlayBlendedCommand
import yo.lib.mp.gl.landscape.arena.command.PlayCommand
import yo.nativeland.village.grandma.GrandmaBase
import yo.nativeland.village.map.VillageLevel

class SledRideScript(private val levelId: VillageLevel.Spot, private val startDirection: Int): GrandpaBaseScene("ScriptGrandpaGrandmaSledRide") {
  /**
   * When set, onThink repeats the push through playAnimation instead of addPlay.
   */
  private var isPushing: Boolean = false

  /**
   * Speed in world units per unit of delta. It is set from targetSpeed in onSledRide and reset to
   * speedScale after a fall.
   */
  private var currentSpeed: Float = 0.0f

  /**
   * Set by onFall and cleared by onPush, or by onUpdate once the speed has decayed to zero.
   */
  private var isSliding: Boolean = false

  /** speed decay while sliding */
  private val slideDecay: Float = 0.0002f

  private var isGrandmaFinished: Boolean = false

  private var isCheering: Boolean = false

  /**
   * Chosen in onStart, but only applied when the queue reaches onSledRide.
   */
  private var targetSpeed: Float = 0.0f

  private var currentAnimation: String = "sled_ride/cheer"

  override val isAvailable: Boolean
    get() = seasonId == "winter"

  /**
   * Time scale for every blended play. It stays at 1 except in the push mode, where it is drawn
   * from 1.0 to 1.8.
   */
  private var speedScaleValue = 1.0f

  override fun onThink() {
    if (isPushing) {
      playAnimation("sled_ride/push")
    } else {
      addPlay(currentAnimation)
    }
  }

  /** Queues the fall. */
  fun scheduleFall() {
    enqueueCallback(::onFall)
  }

  override fun onCleanup() {
    // Restores the walk bounds that onStart replaced with boundsAnimated.
    grandpa.bounds.set(grandpa.boundsAnimated)
    grandpa.stopMovement()
    if (!isGrandmaFinished) {
      // If grandma's sled script has not finished on its own, it is completed and her actions
      // stopped here. onGrandmaFinished sets the flag so this is not done twice. A ride stopped
      // before it gave her the sled script (the ride's reset left her none) has none to complete.
      grandmaScript.script?.complete()
      grandmaScript.stopMoving()
    }
  }

  override fun onPlayChange(isPlaying: Boolean) {
    if (isRunning) {
      stopSled()
    }
  }

  override fun onStart() {
    stopMovement()
    grandpa.setAnimation("sled_ride/push")
    grandpa.bounds.set(grandpa.boundsAnimated)
    grandpa.placeAt(levelId)
    grandpa.direction = if (startDirection == 0) DirectionUtil.random() else startDirection
    grandpa.setPlaybackSpeed(1f)
    // onSledRide is queued after this play, so the ride itself starts only when it has been
    // reached.
    addCommand(PlayCommand(grandmaScript.getAnimationName()))

    // The mode odds are 20% cheer and 80% × 30% = 24% push; the remaining 56% is split evenly
    // between cheer and regular, 28% each.
    isCheering = Random.nextFloat() < 0.2f

    if (isCheering) {
      currentAnimation = "sled_ride/cheer"
      targetSpeed = speedRange.sample()
    } else {
      val spooky = Random.nextFloat() < 0.3f
      isPushing = spooky

      if (spooky) {
        currentAnimation = "sled_ride/push"
        speedScaleValue = FloatRange(1.0f, 1.8f).random()
        // With a base of 0.35, the push speed lies between 0.35 and 0.63.
        targetSpeed = speedScale * speedScaleValue
      } else {
        currentAnimation = if (Random.nextFloat() < 0.5f) "sled_ride/cheer" else "sled_ride/regular"
        targetSpeed = speedRange.random()
      }
    }

    enqueueCallback(::onSledRide)
  }

  override fun onUpdate(delta: Long) {
    if (isSliding) {
      // At a decay of 0.0002, a speed of 0.5 reaches zero after 2500 units of delta, and the clamp
      // below ends the slide.
      currentSpeed -= slideDecay * delta
      if (currentSpeed < 0.0f) {
        currentSpeed = 0.0f
        isSliding = false
      }
    }

    // For example, a speed of 0.5 with a delta of 16 and a factor of 1 moves grandpa 8 units in
    // his facing direction.
    grandpa.worldX += grandpa.directionSign * currentSpeed * delta * MotionScale.factor()

    // On arrival the scene completes before grandma is synced, so her position is not updated on
    // that final tick.
    if (grandpa.isArrived) {
      complete()
      return
    }

    grandmaScript.worldX = grandpa.worldX
    // Grandma keeps grandpa's X and sits one unit further along Z.
    grandmaScript.worldZ = grandpa.worldZ + 1.0f
  }

  override fun playAnimation(name: String) {
    // Grandma gets the same animation name, so both figures stay in step.
    grandmaScript.setAnimation(name)
    val command = PlayBlendedCommand(name)
    command.timeScale = speedScaleValue
    addCommand(command)
  }

  private fun onFall(@Suppress("unused") s: ArenaCommand) {
    isSliding = true
    playAnimation("sled_ride/fall")
    // The push is queued behind the fall animation, so the slide decays while the fall plays.
    enqueueCallback(::onPush)
  }

  /**
   * After fall
   */
  private fun onPush(@Suppress("UNUSED_PARAMETER") s: ArenaCommand) {
    // Grandpa jumps forward by scale × 70; at a scale of 0.78 this is about 54.7 units.
    grandpa.worldX += grandpa.directionSign * grandpa.scale * 70f

    isPushing = true
    isSliding = false
    currentSpeed = speedScale
    playAnimation("sled_ride/push")
  }

  private fun onSledRide(@Suppress("UNUSED_PARAMETER") it: ArenaCommand) {
    grandmaScript.stopMoving()
    grandmaScript.resetPose()
    // Grandma's movement is stopped and her pose reset before she gets the inner script, and her
    // direction then matches grandpa's.
    grandmaScript.runScript(GrandmaSledRideScript())
    grandmaScript.direction = grandpa.direction
    currentSpeed = targetSpeed
    if (isCheering) {
      val animationTime = grandpa.spineObject.state.getAnimationDuration("sled_ride/cheer")
      // For example, a speed of 1.0 and an animation duration of 2 give a start offset of 2000.
      val startOffset = targetSpeed * animationTime * 1000

      grandpa.frameOffset = startOffset
      // A random backward shift of up to 200 plus the start offset, against the facing direction.
      grandpa.worldX -= Random.nextFloat() * (200f + startOffset) * grandpa.directionSign
      // Without flag 1, grandpa is shifted back once more and the cheer is queued an extra time
      // before the one below.
      if (!hasFlag(1)) {
        grandpa.worldX -= startOffset * grandpa.directionSign
        playAnimation("sled_ride/cheer")
      }
      playAnimation("sled_ride/cheer")
      // The fall is queued behind the cheer and chains on to the push.
      scheduleFall()
    } else {
      val animationTime = grandpa.spineObject.state.getAnimationDuration(currentAnimation)
      val startOffset = targetSpeed * animationTime * 1000

      grandpa.frameOffset = startOffset

      if (!hasFlag(1)) {
        grandpa.worldX -= startOffset * grandpa.directionSign
      }
      playAnimation(currentAnimation)
    }
    stopSled()
  }

  /**
   * Reached only from grandma's doFinish when she was not stopped, and the flag keeps onCleanup
   * from completing her script a second time.
   */
  private fun onGrandmaFinished() {
    isGrandmaFinished = true
    stop()
  }

  private fun stopSled() {
  }

  companion object {

    /** Base speed of a push. */
    private var speedScale = 0.35f

    /**
     * Target speeds for the cheer and regular modes.
     */
    private val speedRange = FloatRange(0.5f, 1.5f)
  }

  /**
   * Grandma's script while she is on the sled; grandpa's script animates and moves her, and this
   * one only keeps her busy.
   */
  inner class GrandmaSledRideScript: GrandmaBase("sledRide-grandma") {

    /** Grandma sits on the sled while the ride runs: grandpa's script shows her animations and moves her. */
    override fun updateScript() {
      // A 100 wait is queued while grandpa's script is still running.
      if (this@SledRideScript.isRunning) addWait(100)
    }

    override fun doFinish() {
      super.doFinish()
      // A stop does not end grandpa's scene; only a finish that comes from grandma's own script
      // does.
      if (!isStopped) {
        this@SledRideScript.onGrandmaFinished()
      }
    }
  }
}
