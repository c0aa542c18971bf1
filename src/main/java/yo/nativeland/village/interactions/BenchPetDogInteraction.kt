package yo.nativeland.village.interactions

import yo.lib.mp.gl.landscape.arena.ArenaInteraction
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.lib.mp.gl.landscape.arena.command.BarrierCommand
import yo.nativeland.village.commands.ExtractAiCommand
import yo.nativeland.village.grandpa.GrandpaBenchScript

/**
 * The other pick of grandma's bench beside BenchSleepInteraction: grandpa on the bench pets the
 * dog once while grandma waits beside him, then both go back to their own thinking.
 */
class BenchPetDogInteraction(a: ScriptArenaActor, b: ScriptArenaActor, startMode: ArenaInteraction.StartMode) :
    ArenaInteraction(a, b, startMode) {
    private var petted = false

    override fun onScript(s: ScriptArenaActor) {
        if (petted || s !is GrandpaBenchScript) {
            s.enqueueCommand(ExtractAiCommand())
            return
        }
        petted = true
        s.enqueueCommand(BarrierCommand())
        s.enqueueCommand(s.BenchCommand("bench/pet_dog"))
    }

    override fun onBuildTurn(s: ScriptArenaActor) {
        if (petted) {
            s.enqueueCommand(ExtractAiCommand())
        } else {
            s.enqueueCommand(BarrierCommand())
        }
    }
}
