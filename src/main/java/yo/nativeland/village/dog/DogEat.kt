/*
 * Plays the eating animation with the mouth slot emptied. The carried type is reset to NONE both
 * by the script step that follows the animation and by onStop, so an interrupted meal also leaves
 * the dog carrying nothing.
 */
package yo.nativeland.village.dog

import rs.lib.mp.script.ScriptRunnable

import yo.nativeland.village.animal.AnimalPose
import yo.nativeland.village.commands.AttachToSlotCommand

class DogEat: DogActorBase() {

    override fun onStop() {
        getDog().setCarried(Dog.Type.NONE)
    }

    override fun onActivate() {
        setAnimationState(AnimalPose.STAND)
        enqueueCommand(AttachToSlotCommand("mouth", ""))

        startAnimation("grandpa/eat/eat_one_sosiska")
        runScript { stopEating(this, it) }
        finishActivity()
    }

    override fun getBlendDuration(cur: String, next: String): Float {
        return 0f
    }


    private fun stopEating(eat: DogEat, script: ScriptRunnable) {
        eat.getDog().setCarried(Dog.Type.NONE)
    }
}
