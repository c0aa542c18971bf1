/*
 * Starts a dog's bone sequence. With chance 0.2 it plays one of two happy back-lick or sniff
 * starts and ends there. Otherwise it plays a bone-start animation, loops the default idle pause,
 * attaches bone_1 to the mouth slot, and finally marks the dog as carrying BONE with nothing held.
 */
package yo.nativeland.village.dog

import kotlin.random.Random

import rs.core.random.RandomSource
import rs.lib.mp.script.ScriptRunnable

import yo.nativeland.village.commands.AttachToSlotCommand
import yo.nativeland.village.commands.CommandPause

class DogBone: DogActorBase() {

    /**
     * A zero blend means animations switch without any crossfade.
     */
    override fun getBlendDuration(cur: String, next: String): Float {
        return 0f
    }

    override fun onActivate() {

        if (Random.nextFloat() < 0.2f) {
            // Each of the two names is picked by RandomSource.pickRandom.
            val animName = RandomSource.pickRandom(
                arrayOf(
                    "scene/digs/bone_start_happy_back_lick",
                    "scene/digs/bone_start_happy_back_sniff"
                )
            )
            enqueueCommand(DogAnimation(animName))
            finishActivity()
            return
        }
        val animationName = if (Random.nextBoolean()) "scene/digs/bone_start" else "scene/digs/bone_start_happy"
        enqueueCommand(DogAnimation(animationName))
        val c = CommandPause("idle/default")
        c.setLoop(true)
        enqueueCommand(c)
        enqueueCommand(AttachToSlotCommand("mouth", "bone_1"))
        runScript { giveBone(this, it) }

        finishActivity()

    }

    private fun giveBone(bone: DogBone, script: ScriptRunnable) {
        bone.getDog().setCarried(Dog.Type.BONE)
        bone.getDog().setHeldObject(null)
    }
}
