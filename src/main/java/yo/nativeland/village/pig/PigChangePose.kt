/*
 * Expands a pose change into transition animations. start compares the pig's pose with the target,
 * relying on the AnimalPose order STAND, VERTICAL, VERTICAL_FRONT. It inserts the needed
 * PlayCommands plus a pose-setting callback at the front of the script's command queue, then
 * finishes itself.
 */
package yo.nativeland.village.pig

import yo.lib.mp.gl.landscape.arena.command.ArenaCommand
import yo.lib.mp.gl.landscape.arena.command.CallbackCommand
import yo.lib.mp.gl.landscape.arena.command.PlayCommand
import yo.nativeland.village.animal.AnimalPose

class PigChangePose(private val targetPose: AnimalPose) : ArenaCommand() {
    override val name2: String get() = "PigChangePose"

    val pig: Pig
        get() = script2.arenaActor as Pig

    override fun start() {
        var pose = pig.pose
        if (pose == targetPose) {
            finish()
            return
        }
        val array = mutableListOf<ArenaCommand>()
        if (pose < targetPose) {
            if (pose == AnimalPose.STAND && targetPose >= AnimalPose.VERTICAL) {
                array.add(PlayCommand("pose_change/stand_to_biped"))
                // Advancing the local pose lets the next check chain, so STAND to VERTICAL_FRONT
                // plays stand_to_biped and then biped_profile_to_front.
                pose = AnimalPose.VERTICAL
            }
            if (pose == AnimalPose.VERTICAL && targetPose == AnimalPose.VERTICAL_FRONT) {
                array.add(
                    PlayCommand(
                        "pose_change/biped_profile_to_front"
                    )
                )
            }
        } else if (pose > targetPose) {
            if (pose == AnimalPose.VERTICAL_FRONT) {
                array.add(PlayCommand("pose_change/biped_front_to_profile"))
                pose = AnimalPose.VERTICAL
            }
            if (pose == AnimalPose.VERTICAL && targetPose < AnimalPose.VERTICAL) {
                array.add(PlayCommand("pose_change/biped_to_stand"))
            }
        }
        // The pose is set only after the queued animations have played; a pig already in the
        // target pose gets no callback.
        array.add(CallbackCommand { applyTargetPose(it) })
        script2.commandProcessor.insertAll(0, array)
        finish()
    }

    private fun applyTargetPose(script: ArenaCommand) {
        pig.pose = targetPose
    }
}
