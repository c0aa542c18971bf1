/*
 * Queues a grandpa pull-up routine on the village tree, where each animation command also plays
 * the same animation on the tree's spine. onThink queues some failed starts, then a callback that
 * attaches the branch once the tree loads, a start, a run of loop animations, a fail and an end,
 * and finally detaches the branch and stops. The arena is created lazily on first request and
 * anchors the scene at navigation point 8. onExit detaches the branch again in case the scene ends
 * before the queued removal runs.
 */
package yo.nativeland.village.grandpa

import rs.core.MpLogger
import rs.core.random.RandomUtil
import rs.lib.mp.script.ScriptRunnable
import yo.lib.mp.gl.landscape.arena.ArenaObstacle
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand
import yo.lib.mp.gl.landscape.arena.command.PlayBlendedCommand
import yo.lib.mp.gl.landscape.parts.skeleton.SpineActor
import yo.nativeland.village.tree.TreeActor

class PullUpsScene : GrandpaBaseScene("grandpa_pullups") {

	init {
		setEndAnimation("activity_pullups")
	}

	private val tree: TreeActor get() = getVillage().tree.tree

	private val arenaLazy by lazy {
		createArena()
	}

	private fun createArena(): PullUpsArena {
		return PullUpsArena()
	}

	override fun getArena(): ArenaObstacle {
		return arenaLazy
	}

	override fun onThink() {
		val steps = RandomUtil.pickWeighted(
			0.5f to 0,
			0.2f to 1,
			0.1f to 2,
			0.05f to 3
		).toInt()
		// Failed starts are queued only when MpLogger.rd is false; the inclusive loop queues steps
		// + 1 of them, so steps 2 gives three.
		if (!MpLogger.rd) {
			if (steps >= 0) {
				for (i in 0..steps) {
					enqueue(SetAnimationCommand("pull_up/start_fail"))
				}
			}
		}
		enqueueCallback {
			registerBranchListener(it)
		}
		enqueue(SetAnimationCommand("pull_up/start"))

		val repeat = RandomUtil.nextLong(2L, 20L)
		// This range is inclusive too, so repeat 5 plays the loop animation six times.
		for (i in 0..repeat) {
			enqueue(SetAnimationCommand("pull_up/default"))
		}
		enqueue(SetAnimationCommand("pull_up/fail"))
		enqueue(SetAnimationCommand("pull_up/end"))
		enqueueCallback {
			removeBranchIfPresent(it)
		}
		enqueueStop()
	}

	// Plays the same animation on the tree as on the actor
	inner class SetAnimationCommand(private val animName: String) : PlayBlendedCommand(animName) {
		override fun start() {
			super.start()
			tree.spineObject.setAnimation(animName)
		}
	}

	private inner class PullUpsArena : SceneObstacle({ navigation }) {
		init {
			setPointIndex(8)
			setOffset(-1f)
			setSide(1)
			setEnabled(true)
		}

		override fun getOwnerScript(): ScriptRunnable {
			return this@PullUpsScene
		}
	}

	private fun addBranchBehindTrunk(it: SpineActor) {
		tree.attachActor(branch, "branch_behind_trunk", "branch_behind_trunk", 40f, 170f)
	}

	private fun registerBranchListener(it: ArenaCommand) {
		tree.loadAsync{
			addBranchBehindTrunk(it)
		}
	}

	private fun removeBranchIfPresent(it: ArenaCommand) {
		val tree = this.tree
		if (tree.hasAttachedActor(branch)) {
			tree.detachActor(branch)
		}
	}

	override fun onExit() {
		val tree = this.tree
		if (tree.hasAttachedActor(branch)) {
			tree.detachActor(branch)
		}
	}

	companion object {
	}
}
