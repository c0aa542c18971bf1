package yo.nativeland.village.commands

import yo.lib.mp.gl.landscape.arena.command.ArenaCommand
import yo.nativeland.village.animal.Animal
import yo.nativeland.village.animal.AnimalPose

/**
 * Brings the animal into the given pose through its own pose command, then finishes (at once for
 * an actor that is not an animal).
 */
class PoseCommand(private val pose: AnimalPose) : ArenaCommand() {
    override fun start() {
        // A human has no animal pose: the command just passes.
        val animal = script.arenaActor as? Animal
        if (animal == null || animal.getPose() == pose) {
            finish()
            return
        }
        script.commandProcessor.insertAll(0, listOf(animal.getPoseCommand(pose)))
        finish()
    }

    override val name2: String
        get() = "pose($pose)"
}
