/*
 * Moves the dog from its current pose to a target pose by queuing transition clips instead of
 * playing them itself. start() steps a local pose variable along the enum order and adds one clip
 * per step. It ends the list with a callback that stores the target pose on the dog. The list goes
 * to the front of the script's queue, and this command finishes at once.
 */
package yo.nativeland.village.dog

import rs.lib.mp.script.ScriptRunnable
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand
import yo.lib.mp.gl.landscape.arena.command.CallbackCommand
import yo.lib.mp.gl.landscape.arena.command.PlayBlendedCommand
import yo.lib.mp.gl.landscape.arena.command.PlayCommand
import yo.nativeland.village.animal.AnimalPose

class DogChangePose(private val targetPose: AnimalPose) : ArenaCommand() {

	val dog: Dog
		get() = script.getArenaActor() as Dog

	override fun start() {
		// Local cursor for how far the queued chain has got; dog.pose itself changes only in the
		// final callback.
		var pose = dog.pose
		if (pose == targetPose) {
			finish()
			return
		}
		val commandList = ArrayList<ArenaCommand>()
		// Moving up the enum, for example STAND to LIE_BACK queues stand_to_sit, sit_to_lie,
		// lie_to_rest and rest_to_back, each block below starting from the pose the previous one
		// left.
		if (pose < targetPose) {
			if (pose == AnimalPose.STAND) {
				pose = AnimalPose.LIE_ON_PAWS
				if (targetPose == pose) {
					commandList.add(PlayBlendedCommand("pose_change/stand_to_on_paws"))
				} else {
					pose = AnimalPose.LIE
					if (targetPose == pose) {
						commandList.add(PlayBlendedCommand("pose_change/stand_to_lie"))
					} else {
						pose = AnimalPose.SIT
						commandList.add(PlayBlendedCommand("pose_change/stand_to_sit"))
					}
				}
			}
			// Reached from SIT, either the original pose or the one STAND was turned into above.
			if (pose <= AnimalPose.SIT) {
				if (targetPose == AnimalPose.LIE_ON_PAWS) {
					commandList.add(PlayBlendedCommand("pose_change/sit_to_on_paws"))
					pose = AnimalPose.LIE_ON_PAWS
				} else if (targetPose == AnimalPose.LIE_SIDE) {
					commandList.add(PlayBlendedCommand("pose_change/sit_to_rest"))
					pose = AnimalPose.LIE_SIDE
				} else if (targetPose >= AnimalPose.LIE) {
					commandList.add(PlayBlendedCommand("pose_change/sit_to_lie"))
					pose = AnimalPose.LIE
				}
			}
			// LIE is left again only when the target lies further on: lie_to_rest for LIE_SIDE or
			// beyond, lie_to_on_paws for LIE_ON_PAWS.
			if (pose == AnimalPose.LIE) {
				pose = AnimalPose.LIE_SIDE
				if (targetPose >= pose) {
					commandList.add(PlayCommand("pose_change/lie_to_rest"))
				} else {
					pose = AnimalPose.LIE_ON_PAWS
					if (targetPose == pose) {
						commandList.add(PlayCommand("pose_change/lie_to_on_paws"))
					}
				}
			}
			if (pose == AnimalPose.LIE_SIDE && targetPose == AnimalPose.LIE_BACK) {
				commandList.add(PlayCommand("pose_change/rest_to_back"))
			}
		} else if (pose > targetPose) {
			if (pose == AnimalPose.LIE_ON_PAWS) {
				if (targetPose == AnimalPose.LIE) {
					commandList.add(PlayCommand("pose_change/on_paws_to_lie"))
					pose = AnimalPose.LIE
				}
			} else if (pose == AnimalPose.LIE_SIDE) {
				if (targetPose <= AnimalPose.LIE) {
					commandList.add(PlayCommand("pose_change/rest_to_lie"))
					pose = AnimalPose.LIE
				}
			} else if (pose == AnimalPose.LIE_BACK) {
				if (targetPose <= AnimalPose.LIE_SIDE) {
					commandList.add(PlayCommand("pose_change/back_to_rest"))
					pose = AnimalPose.LIE_SIDE
				}
				// To LIE or on-paws it goes on from LIE_SIDE through LIE.
				if (targetPose in AnimalPose.LIE..AnimalPose.LIE_ON_PAWS) {
					commandList.add(PlayCommand("pose_change/rest_to_lie"))
					pose = AnimalPose.LIE
				}
				if (targetPose == AnimalPose.LIE_ON_PAWS) {
					commandList.add(PlayCommand("pose_change/lie_to_on_paws"))
				}
			}
			// Any sitting or standing target passes through SIT, so pose becomes SIT even when no
			// clip was added for that step.
			if (targetPose <= AnimalPose.SIT) {
				if (pose == AnimalPose.LIE_ON_PAWS) {
					commandList.add(PlayBlendedCommand("pose_change/on_paws_to_sit"))
				} else if (pose == AnimalPose.LIE_SIDE) {
					commandList.add(PlayBlendedCommand("pose_change/rest_to_sit"))
				} else if (pose == AnimalPose.LIE) {
					commandList.add(PlayBlendedCommand("pose_change/lie_to_sit"))
				}
				pose = AnimalPose.SIT
			}
			if (targetPose == AnimalPose.STAND) {
				if (pose == AnimalPose.LIE_ON_PAWS) {
					commandList.add(PlayBlendedCommand("pose_change/on_paws_to_stand"))
				} else if (pose == AnimalPose.LIE) {
					commandList.add(PlayBlendedCommand("pose_change/lie_to_stand"))
				} else {
					commandList.add(PlayBlendedCommand("pose_change/sit_to_stand"))
				}
			}
		}
		// Runs after every queued clip, so the stored pose changes only once the transitions have
		// played; if no step matched, it is the only command queued.
		commandList.add(CallbackCommand { applyPose(it) })
		script.commandProcessor.insert(0, commandList)
		finish()
	}

	override val name2: String
		get() = "DogChangePose"

	private fun applyPose(it: ArenaCommand) {
		dog.setPose(targetPose)
	}
}
