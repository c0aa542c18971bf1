/*
 * Runs grandpa wandering a route of navigation points, with short idle mini scenes between walks.
 * initScene picks one of two fixed routes and places grandpa either on a random route point or at
 * the start. Each onThink queues a walk over the route and a few mini scenes, and when it is hot,
 * a possible sweat before and after them. After 90 seconds of elapsed time, onThink instead walks
 * him to point 2 and exits. Mini scenes play at a speed recomputed from heat on every update.
 */
package yo.nativeland.village.grandpa

import rs.core.random.RandomIndexPicker
import yo.lib.mp.gl.landscape.arena.AnimationProvider
import yo.lib.mp.gl.landscape.arena.EndCommand
import yo.lib.mp.gl.landscape.arena.command.PlayBlendedCommand
import yo.nativeland.village.commands.ClearCommand
import yo.nativeland.village.commands.MoveToCommand

class WanderScene : GrandpaBaseScene("grandpa_wander") , AnimationProvider.Listener {

	private val miniScenes = arrayOf(
		"mini_scene/forgot_something",
		"mini_scene/it_seemed",
		"mini_scene/look_in_the_sky",
	 "mini_scene/scratch_beard",
	 "mini_scene/scratch_head",
	 "mini_scene/pluck_a_flower",
	 "mini_scene/thinkig_like_steve",
	 "mini_scene/sweat")
	private val picker = RandomIndexPicker(2)

	private lateinit var points: Array<Int>

	private var walkSpeed: Float = 1f

	override fun onThink() {
		val elapsed = getElapsedSeconds()
		if (elapsed > 90) {
			enqueue(MoveToCommand(2))
			enqueue(ClearCommand())
			enqueue(createExitCommand())
			enqueue(EndCommand())
			return
		}
		enqueue(MoveToCommand(points))
		if (getClimate().isHot() && getRandom().nextFloat() > 0.7f) {
            enqueue(PlayBlendedCommand("mini_scene/sweat"))
        }
		val subScenesCount = getRandom().nextInt(2, 5)
		for (i in 0 until subScenesCount) {
			// Picks among the first 7 mini scenes, the last one is sweat
			val subScene = miniScenes[picker.pick(7)]
			enqueue(PlayBlendedCommand(subScene))
		}
		if (getClimate().isHot() && getRandom().nextFloat() > 0.7f) {
            enqueue(PlayBlendedCommand("mini_scene/sweat"))
        }
	}

	override fun getAnimationSpeed(index: Int, name: String): Float {
		if (name in miniScenes) {
			return walkSpeed
		}
		return super.getAnimationSpeed(index, name)
	}

	override fun onInit() {
		super.onInit()
	}

	override fun onExit() {
		super.onExit()
		// Unregisters the scene as an animation provider listener so it gets no events after exit.
		getAnimationProvider().removeListener(this)
	}

	override fun onEvent(event: AnimationProvider.Event) {
        handleEvent(event)
    }

	fun handleEvent(event: AnimationProvider.Event){

	}

	override fun getRotationTrack(walkAnim: String, z: Boolean): String? {
		if (walkAnim in miniScenes && z) {
			return "rotation/0"
		}
		return super.getRotationTrack(walkAnim, z)
	}

	override fun initScene() {
		getArenaActor().walkAnimationSpeed = 0.65f
		points = if (getRandom().nextBoolean()) arrayOf(8, 9, 34, 2, 3, 18) else arrayOf(1, 23, 0, 5)
		if (hasFlag(1)) {
			placeAtPoint(points.random())
		} else {
			placeAtStart()
			if (getClimate().needsPause() && !getVillageContext().isPaused()) {
				enqueue(GrandpaPauseCommand())
			}
		}
		super.initScene()
	}

	companion object {
	}

	override fun onUpdate(elapsed: Long) {
		// Heat 0 gives 0.7, heat 1 gives about 0.5 and heat 0.5 gives about 0.6, so mini scenes
		// slow down as heat rises.
		walkSpeed = 0.7f - 0.19999999f * getClimate().getHeat()
		super.onUpdate(elapsed)
	}
}
