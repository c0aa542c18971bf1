/*
 * Runs grandpa building a snowman in winter when the environment is favorable. initScene either
 * ends at once, when a snowman already stands and flag 2 is unset, or hides the snowman and brings
 * grandpa to navigation point 8. It then queues these steps: mark the snowman as in progress, wait
 * for loading, play three build parts, walk to point 2 and exit. Each part plays matching
 * animations on grandpa and the snowman at the same time scale. Only the third part completes the
 * build, clearing the in-progress mark and recording a timestamp, and onExit uses that mark to
 * detect an interrupted build.
 */
package yo.nativeland.village.grandpa

import rs.lib.mp.math.Vector2
import rs.lib.mp.script.ScriptRunnable
import rs.lib.mp.spine.SpineObject
import yo.lib.mp.gl.landscape.arena.EndCommand
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand
import yo.nativeland.village.commands.ClearCommand
import yo.nativeland.village.commands.MoveToCommand
import yo.nativeland.village.human.HumanAction
import yo.nativeland.village.snowman.SnowmanActor

class SnowmanScene : GrandpaBaseScene("grandpa_snowman") {

	private fun getSnowman(): SnowmanActor = getVillage().getSnowmanPart().getSnowman()

	private fun getSpine(): SpineObject = getSnowman().spineObject

	private var snowmanDone: Boolean = false

	override val isAvailable: Boolean get() {
		if (getEnvironment().isUnfavorable()) return false
		return getSeasonId() == "winter"
	}

	override fun onThink() {
		enqueue(EndCommand())
	}

	override fun onInit() {
		super.onInit()
		getSnowman().loadAsync()
	}

	override fun onExit() {
		// isDestroyed stays true only when part_3 never finished, since finishBuild resets it; a
		// cancelled build also hides the half-built snowman.
		if (getSnowman().isDestroyed) {
			if (isCancelled) {
				getSnowman().setVisible(false)
			}
			getSnowman().isDestroyed = false
		}
	}

	override fun initScene() {
		if(getSnowman().isVisible()) {
			// An existing snowman ends the scene at once unless flag 2 is set, in which case it is
			// hidden and rebuilt.
			if (!hasFlag(2)) {
				snowmanDone = true
				stop3()
				return
			}
			getSnowman().setVisible(false)
		}
		val script = getSnowman().getScript()
		script?.cancel()
		val destination = Vector2(100f, -81f)
		if (hasFlag(1)) {
			moveToNodeOffset(8, destination)
			setDirection2(2)
		} else {
			placeAtStart()
			if (getClimate().needsPause() && !getVillageContext().isPaused()) {
				enqueue(GrandpaPauseCommand())
			}
			val cmd = MoveToCommand(8, destination)
			cmd.setExact(true)
			enqueue(cmd)
			enqueue(HumanAction.StandCommand(2))
		}
		enqueueCallback {
			positionSnowman(it)
		}
		enqueue(WaitAttachmentsCommand())
		enqueue(SnowmanActionCommand("part_1"))
		enqueue(SnowmanActionCommand("part_2"))
		enqueue(SnowmanActionCommand("part_3"))

		enqueue(MoveToCommand(2))
		enqueue(ClearCommand())
		enqueue(createExitCommand())
		enqueue(EndCommand())
		spineObject.setUseCulling(false)
	}

	private fun positionSnowman(it: ArenaCommand) {
		getSnowman().isDestroyed = true
		val navigationPoint = getNavigation().getPoint(8).getPosition()
		// Puts grandpa one z unit below the snowman's z: a point y of 300 gives grandpa 219 and
		// the snowman 220.
		getArenaActor().setWorldZ(navigationPoint.getValues()[1] -80f - 1)
	}

	// Waits until the snowman and its spine are loaded
	inner class WaitAttachmentsCommand : ArenaCommand() {
		override val name2: String = "waitAttachments"

		override fun update(delta: Float) {
			if (getSnowman().isLoaded) {
				// If the snowman reports loaded while its spine is not, this check throws an
				// exception.
				check(getSnowman().spineObject.isLoaded)
				finish()
			}
		}
	}

	companion object {
	}

	inner class SnowmanActionCommand(animId: String) : ArenaCommand() {
		private val smAnimId: String = animId
		override val name2: String = "action(" + smAnimId + ")"

		private fun finishIfPartThree() {
			if (smAnimId == "part_3") {
				finishBuild()
			}
		}

		private fun finishBuild() {
			setDirection2(2)
			snowmanDone = true
			getSnowman().isDestroyed = false
			renderContext.landscape.info.setGmtTimestamp("snowman_build_timestamp")
		}

		override fun start() {
			val actionCommand = actionCommand
			val e = actionCommand.getVelocity()
			// Zeroes the velocity of actionCommand before grandpa plays the build part.
			e.getValues()[0] = 0f
			e.getValues()[1] = 0f
			e.getValues()[2] = 0f
			getArenaActor().playAnimation(0, "snowman/" + smAnimId).setTimeScale(script2.arenaActor.playbackSpeed)
			val loc = getNavigation().getPoint(8).getPosition()
			val scene = getSnowman()
			scene.setVisible(true);
			scene.setScale(world.getScale());
			scene.setWorldX(loc.getValues()[0] + 90f)
			scene.setWorldZ(loc.getValues()[1] - 80f)
			scene.setDirection(world.getDirection())
			getSpine().setUseCulling(false)
			getSnowman().playAnimation(0, smAnimId).setTimeScale(script2.arenaActor.playbackSpeed)
		}

		override fun update(delta: Float) {
			waitForTrack(0, delta, {
				finishIfPartThree()
			})
		}
	}
}
