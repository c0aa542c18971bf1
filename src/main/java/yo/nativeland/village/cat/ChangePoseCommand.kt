/*
 * Moves the cat from its pose to the target pose, one step at a time. It compares poses by their
 * order: STAND, then SIT, then LIE, then LIE_BACK. For example, STAND to LIE_BACK plays
 * stand_to_sit, sit_to_rest and rest_to_back, and LIE_BACK to STAND plays back_to_rest,
 * rest_to_sit and sit_to_stand. Last, a callback sets the new pose.
 */
package yo.nativeland.village.cat

import yo.lib.mp.gl.landscape.arena.command.ArenaCommand
import yo.lib.mp.gl.landscape.arena.command.CallbackCommand
import yo.lib.mp.gl.landscape.arena.command.PlayCommand
import yo.nativeland.village.animal.AnimalPose

class ChangePoseCommand(private val targetPose: AnimalPose) : ArenaCommand() {
    override val name2: String get() = "CatChangePose"

    fun getCat(): Cat {
        return getScript2().getArenaActor() as Cat
    }

    override fun start() {
        var currentPose = getCat().getPose()
        // When the cat is already in the target pose, the command finishes without queuing
        // anything.
        if (currentPose == targetPose) {
            finish()
            return
        }
        val commands = ArrayList<ArenaCommand>()
        if (currentPose < targetPose) {
            if (currentPose == AnimalPose.STAND) {
                commands.add(PlayCommand("pose_change/stand_to_sit"))
            }
            if (currentPose <= AnimalPose.SIT && targetPose >= AnimalPose.LIE) {
                commands.add(PlayCommand("pose_change/sit_to_rest"))
                currentPose = AnimalPose.LIE
            }
            if (currentPose == AnimalPose.LIE && targetPose == AnimalPose.LIE_BACK) {
                commands.add(PlayCommand("pose_change/rest_to_back"))
            }
        } else if (currentPose > targetPose) {
            if (currentPose == AnimalPose.LIE_BACK && targetPose <= AnimalPose.LIE) {
                commands.add(PlayCommand("pose_change/back_to_rest"))
                currentPose = AnimalPose.LIE
            }
            if (currentPose == AnimalPose.LIE && targetPose <= AnimalPose.SIT) {
                commands.add(PlayCommand("pose_change/rest_to_sit"))
            }
            if (currentPose >= AnimalPose.SIT && targetPose == AnimalPose.STAND) {
                commands.add(PlayCommand("pose_change/sit_to_stand"))
            }
        }
        commands.add(CallbackCommand {
            getCat().setPose(targetPose)
        })
        // The commands are inserted at index 0, so they run before anything already queued. This
        // command finishes at once and leaves the work to them.
        getScript2().getCommandProcessor().insertCommands(0, commands)
        finish()
    }
}
