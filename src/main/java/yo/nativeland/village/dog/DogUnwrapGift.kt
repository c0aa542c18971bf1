/*
 * Script for a dog that takes a dropped gift. It removes and disposes the gift, then plays an
 * opening clip with random unwrap sounds. Next it loads a meat prop into the dog's mouth slot,
 * runs off for 15 seconds and stops. onFinish detaches the prop and clears animation track 1.
 */
package yo.nativeland.village.dog

import yo.lib.mp.gl.landscape.arena.command.ArenaCommand
import yo.lib.mp.gl.landscape.arena.command.PlayCommand
import yo.lib.mp.gl.landscape.arena.command.SkeletonCommand
import yo.nativeland.village.commands.CommandGo
import yo.nativeland.village.commands.PlayAnimationCommand
import yo.nativeland.village.moroz.Gift

class DogUnwrapGift(private val gift: Gift) : DogActorBase("dog_unwrap_gift") {
	init {
		needsUpdate = false
	}

	class Factory(private val dog: Dog, gift: Gift) : Gift.GiftDrop(gift) {
		init {
			if(gift.variant == 1) {
				// Variant 1 gifts land shifted against directionSign; for example sign 1 and
				// pixelScale 0.5 move x left by 393.
				x = x + gift.directionSign * -786f * dog.pixelScale
			}
			setScriptFactory {
				DogUnwrapGift(gift)
			}
		}
	}
	
	override fun isUninterruptible(): Boolean {
		view.isVisible = false
		return true
	}
	
	private fun startUnwrap() {
		addCommand(SkeletonCommand(dog.mouthProp.createLoadTask()))
		// Queued after the load task, so the prop is attached only once its skeleton has loaded.
		enqueueCallback {
			runUnwrapScript(it)
		}
	}

	private fun runUnwrapScript(it: ArenaCommand) {
		val meat = dog.mouthProp
		meat.spineObject2.isPlaying = true
		meat.isVisible = false
		meat.setAnimation("run", true)
		villageArena.actorContainer.addChild(meat)

		dog.spineObject2.attachActorToSlot("mouth", "mouth", 0f, meat.scale / dog.scale, -45f,0f,0f,0f,0f,0f, true, meat)
		dog.setTrackAnimation(1, "meat_track")
		addCommand(CommandGo.createStepCommand(2))

		addCommand(PlayAnimationCommand("run"))

		val goCommand = CommandGo()
		goCommand.finishOnly = true
		addCommand(goCommand)
		addWait(15000)
		enqueueStop()
	}
	
	override fun onStarted() {
		villageArena.giftController.remove(gift)
		gift.dispose()
		val c = PlayCommand("gift/open_meat")
		c.setEventListener {
			handleSoundEvent(it as String)
		}
		addCommand(c)
		startUnwrap()
	}

	private fun handleSoundEvent(name: String) {
		if (name == "snd") {
			val sound = Dog.unwrapSounds.random()
			stateMachine.playSound(sound)
		}
	}

	override fun onFinish() {
		// Undoes the slot attachment, container add and track 1 set up in runUnwrapScript.
		dog.spineObject2.removeSkeletonFromSlot("mouth")
		dog.mouthProp.removeFromParent()
		dog.emptyTrack(1)
	}
}
