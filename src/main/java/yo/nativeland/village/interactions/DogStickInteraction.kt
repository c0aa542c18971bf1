/*
 * Sets the turns of grandpa and the dog for the stick game; BaseInteraction.think hands them over.
 * Each turn starts with a barrier, so grandpa's throw and the dog's run stay in step. The rounds
 * repeat while stepIndex is under getRounds(). On the step after the last round both scripts let
 * go, and the dog's turn also finishes the interaction.
 */
package yo.nativeland.village.interactions

import rs.core.DirectionUtil
import rs.lib.mp.math.Vector2
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.lib.mp.gl.landscape.arena.command.BarrierCommand
import yo.nativeland.village.commands.CommandGo
import yo.nativeland.village.dog.Dog
import yo.nativeland.village.grandpa.Grandpa

/**
 * Grandpa throws a stick, the dog runs after it and brings it back, for the set number of rounds.
 */
class DogStickInteraction(grandpa: Grandpa, dog: Dog) : InteractionDogScript("play_dog_stick", grandpa, dog) {
    override fun stepA(s: ScriptArenaActor) {
        s.add(BarrierCommand())
        if (stepIndex < getRounds()) {
            s.addPlay("dog/stick_throw")
        } else {
            s.addPlay("dog/stick_end")
            s.enqueueCallback { s.extractAI() }
        }
    }

    override fun stepB(s: ScriptArenaActor) {
        s.add(BarrierCommand())
        if (stepIndex < getRounds()) {
            // Out 300 past its spot and back.
            val away = getDogX() - DirectionUtil.sign(getDogDirection()) * 300f
            s.startRunning()
            s.add(CommandGo(Vector2(away, dog.worldZ)).also { it.withStop = true })
            s.add(CommandGo(Vector2(getDogX(), dog.worldZ)).also {
                it.withStop = true
                it.facingDirection = getDogDirection()
            })
        } else {
            s.enqueueCallback { s.extractAI() }
            finish()
        }
    }
}
