/*
 * Plays one randomly picked sit-howl animation and ties sounds to its Spine events. HowlAnimation
 * sets a listener on the track entry it is given, and that listener forwards each event to
 * onHowlEvent. onHowlEvent maps howl event names to one-shot sounds and adds a dog_bark entry to
 * the sound command.
 */
package yo.nativeland.village.dog

import kotlin.random.Random

import rs.core.util.StringUtil
import rs.lib.mp.spine.SpineAnimationState
import rs.lib.mp.spine.SpineTrackEntry

import yo.lib.mp.gl.landscape.arena.SoundCommand
import yo.lib.mp.gl.landscape.arena.command.PlayCommand

class DogHowl : DogActorBase("dog_howl") {

    inner class HowlAnimation(animName: String) : PlayCommand(animName) {

        init {
            setListener { entry: SpineTrackEntry ->
                entry.setListener { state, type, trackEntry, name ->
                    onHowlEvent(this@DogHowl, this@HowlAnimation, state, type, trackEntry, name)
                }
            }
        }

        private val animNameValue = "howl"


        private fun onHowlEvent(
            howl: DogHowl,
            command: HowlAnimation,
            state: SpineAnimationState,
            type: Int,
            entry: SpineTrackEntry,
            name: String
        ) {
            // Only events whose type equals 5 play sounds: "howl_start", "howl_end" and any name
            // beginning with "howl_loop" map to sounds, and all other names are ignored.
            if (type == 5) {
                val sound = when {
                    name == "howl_start" -> "dog_howl_start"
                    name == "howl_end" -> "dog_howl_end"
                    name.startsWith("howl_loop") -> "dog_howl_loop"
                    else -> null
                }
                if (sound != null) {
                    val volume = 1f
                    howl.getSoundPlayer().playSoundOnce(sound, volume = volume)
                    // Each mapped event also adds a "dog_bark" entry for this command's owner to
                    // the sound command.
                    howl.getSoundCommand().add(SoundCommand.Entry("dog_bark", command.getOwner()))

                }
            }
        }

        override fun update(f: Float) {
            // Advances only animation track 0 by the frame time f.
            updateAnimation(0, f)
        }

        /**
         * Reports "howl" whatever animation name was passed to the constructor.
         */
        override fun getAnimName() = animNameValue

    }

    override fun onActivate() {
        enqueueCommand(HowlAnimation(howlAnimNames.random(Random)))
        finishActivity()
    }

    companion object {
        /**
         * The animation is drawn from the names StringUtil.range builds from "sit/howls_", 4 and
         * 1.
         */
        private val howlAnimNames = StringUtil.range("sit/howls_", 4, 1)
    }

}
