/*
 * Scripts a two-actor petting scene in which side A is a dog and side B is the grandpa or grandma
 * on a bench. The two sides share state: petCountdown lets the human queue one petting round, and
 * when the human's next step finds it at zero it sets petted. After that, the dog's next step
 * returns it to its AI instead of lying down again. Each round on both sides opens with a
 * BarrierCommand.
 */
package yo.nativeland.village.interactions

import yo.lib.mp.gl.landscape.arena.ArenaInteraction
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.lib.mp.gl.landscape.arena.ScriptArenaPair
import yo.lib.mp.gl.landscape.arena.command.BarrierCommand
import yo.lib.mp.gl.landscape.arena.command.WaitCommand
import yo.nativeland.village.Villager
import yo.nativeland.village.commands.ExtractAiCommand
import yo.nativeland.village.dog.DogActorBase
import yo.nativeland.village.grandma.ScriptGrandmaBench
import yo.nativeland.village.grandpa.GrandpaBenchScript

class DogPettingInteraction(a: ScriptArenaActor, b: ScriptArenaActor, private val human: Villager): ScriptArenaPair(a, b, ArenaInteraction.StartMode.BOTH) {

    /**
     * Starts at 1, so the first stepB call lowers it to 0 and queues the petting, and the second
     * call takes the zero branch.
     */
    private var petCountdown = 1
    /**
     * Written only by stepB and read by stepA, so the dog leaves the scene only on a step after
     * the human has.
     */
    private var petted: Boolean = false

    override fun stepA(s: ScriptArenaActor) {
        if (s !is DogActorBase) throw IllegalArgumentException("Failed requirement.")

        if (petted) {
            s.commandQueue.add(ExtractAiCommand())
            return
        }

        s.addCommand(BarrierCommand())
        s.addCommand(s.LieCommand(true))
        // Any villager other than GRANDPA gets the grandma petting animation.
        val anim = if (human == Villager.GRANDPA) "lie/petting_grandpa" else "lie/petting_grandma"
        s.addCommand(s.PlayAnimCommand(anim))
        s.addCommand(s.PlayAnimCommand("idle/lie_default"))
        s.addCommand(WaitCommand(1000L))
    }

    override fun stepB(s: ScriptArenaActor) {
        if (petCountdown == 0) {
            s.commandQueue.add(ExtractAiCommand())
            petted = true
            return
        }

        petCountdown--

        s.addCommand(BarrierCommand())

        // Other villagers get only the barrier and no bench animation.
        when (human) {
            Villager.GRANDPA -> {
                if (s !is GrandpaBenchScript) throw IllegalStateException("Check failed.")

                s.addCommand(s.BenchCommand("bench/pet_dog"))
            }
            Villager.GRANDMA -> {
                if (s !is ScriptGrandmaBench) throw IllegalStateException("Check failed.")

                s.addCommand(s.BenchCommand("bench/pet_dog"))
            }
            else -> {}
        }
    }
}
