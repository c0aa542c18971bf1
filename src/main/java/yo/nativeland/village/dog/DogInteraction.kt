/*
 * Runs an idle script in which the dog sits, lies down and then keeps offering itself for petting
 * until 30 seconds have passed, after which it stands and leaves. Each think step broadcasts an
 * "interaction_request" event. A listener for "interaction_response" records the reply, and a
 * result of 1 starts a petting interaction with the responding actor. Otherwise the dog waits and
 * asks again.
 */
package yo.nativeland.village.dog

import rs.core.time.TimeUtil
import yo.lib.mp.gl.landscape.arena.ArenaEvents
import yo.lib.mp.gl.landscape.arena.LeaveCommand
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.lib.mp.gl.landscape.arena.command.WaitCommand
import yo.nativeland.village.Villager
import yo.nativeland.village.interactions.DogPettingInteraction

class DogInteraction(val human: Villager) : DogActorBase(), ArenaEvents.Listener {

	private var interactionResult: Int = 0
	private var interactionSource: ScriptArenaActor? = null

	private fun waitRandomTime() {
		addCommand(WaitCommand(random.nextLong(10, 20) * 1000L))
	}

	override fun onStarted() {
		this.playAnimation("pose_change/stand_to_sit")
		this.playAnimation("pose_change/sit_to_lie")
		this.addWait(random.nextInt(0, 5) * 1000L)
	}

	override fun onAiEnd() {
		waitRandomTime()
	}

	private fun requestInteraction(): Boolean {
		// Reset before sending, and the reply is read straight after send returns, so only a
		// response delivered during that call can start petting.
		interactionResult = 0
		animationProvider.send(ArenaEvents.Event("interaction_request", this, flags))
		if (interactionResult == 1) {
			interaction = DogPettingInteraction(this, checkNotNull(interactionSource), human)
		}
		return interaction != null
	}

	override fun onThink() {
		if (elapsedSeconds >= 30f) {
			playAnimation("pose_change/lie_to_sit")
			playAnimation("pose_change/sit_to_stand")
			addCommand(LeaveCommand())
			return
		}
		if (requestInteraction()) {
			return
		}
		waitRandomTime()
	}

	override fun onFinish() {
		// Stamps the dog with the current time once the script finishes.
		dog.updateInteractionTime(TimeUtil.now())
	}

	override fun subscribe() {
		animationProvider.addListener("interaction_response", this)
	}

	override fun onEvent(e: Any?) {
		handleInteractionResponse(e as ArenaEvents.Event)
	}

	override fun unsubscribe() {
		animationProvider.removeListener("interaction_response", this)
	}

	fun handleInteractionResponse(e: ArenaEvents.Event) {
		landscapeView.renderer.threadController.checkThread()
		if ((e.type == "interaction_response")) {
			interactionResult = e.result
			interactionSource = e.actor
		}
	}
}
