/*
 * Plays the scene where grandpa whistles the dog over and the dog eats a sausage, built on
 * InteractionDogScript with the key "dog_eats_sausage" and a distance of 120. On entry a sausage
 * skin is attached, and setupDogMouth marks the dog as eating. Grandpa, on side A, and the dog, on
 * side B, each queue their moves and meet at a BarrierCommand. Then each resets its arena actor
 * and returns to AI.
 */
package yo.nativeland.village.interactions

import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.lib.mp.gl.landscape.arena.command.BarrierCommand
import yo.nativeland.village.animal.AnimalPose
import yo.nativeland.village.animal.AnimalScript
import yo.nativeland.village.animal.GoTargetAnimalScript
import yo.nativeland.village.commands.SetModeCommand
import yo.nativeland.village.commands.StayCommand
import yo.nativeland.village.dog.Dog
import yo.nativeland.village.grandpa.Grandpa
import yo.nativeland.village.grandpa.GrandpaBaseScene

open class DogSausageInteraction(grandpa: Grandpa, dog: Dog) : InteractionDogScript("dog_eats_sausage", grandpa, dog) {

    override fun setupDogMouth() {
        dogActor.spineObject.setAttachment("mouth", "")
        dogActor.isEating = true
    }

    override fun onEnter() { // show sausage
        attachSausage(skinName())
    }

    override fun stepA(s: ScriptArenaActor) {
        if (s !is GrandpaBaseScene) throw IllegalArgumentException("Failed requirement.")

        s.addCommand(StayCommand(false))
        // The whistle plays only while bit 0 of stateFlags is clear.
        if ((s.stateFlags and 1u) == 0u) s.addPlayBlended("dog/whistle")
        moveDogTo(s)
        s.addCommand(BarrierCommand())
        s.addCommand(StayCommand(false))
        s.enqueueCallback { s.arenaActor.reset(); s.extractAI() }
    }

    override fun stepB(s: ScriptArenaActor) {
        if (s !is AnimalScript) throw IllegalArgumentException("not ScriptDog, s=$s")

        s.playPose(AnimalPose.STAND)
        s.addCommand(SetModeCommand("walk"))
        // The dog walks towards a DogTarget, and startDogWalk runs after this track command has
        // been queued.
        s.addTrackCommand(GoTargetAnimalScript(InteractionDogScript.DogTarget()))
        startDogWalk(s)
        s.addCommand(BarrierCommand())
        s.enqueueCallback { s.arenaActor.reset(); s.extractAI() }
    }

    init {
        setDistance(120f)
    }
}
