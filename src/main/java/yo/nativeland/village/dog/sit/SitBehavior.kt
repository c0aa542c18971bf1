package yo.nativeland.village.dog.sit

import kotlin.random.Random
import rs.core.random.RandomUtil
import yo.nativeland.village.DogActivity
import yo.nativeland.village.animal.AnimalPose
import yo.nativeland.village.dog.Dog
import yo.nativeland.village.dog.DogHowl

/**
 * Dog sits on the ground and now and then scratches behind the ear,
 * plays another sitting animation or runs a few extra scripts.
 */
class SitBehavior : DogActivity() {
    init {
        weight = 0.5f
    }

    private fun playSitSound() {
        // Each call picks from the sound names shared by all dogs.
        playAnimation(RandomUtil.randomItem(Dog.Companion.soundNames))
    }

    private fun playScratchEar() {
        playAnimation("sit/scratching_behind_the_ear")
    }

    private fun addHowls() {
        // The upper bound of nextInt is exclusive, so count is 1 or 2.
        val count = Random.nextInt(1, 3)
        for (i in 0 until count) {
            addScript(DogHowl())
        }
    }

    override fun playRandomIdle() {
        // The sit sound is weighted seven times the extra scripts, and the ear scratch three
        // times.
        RandomUtil.runWeighted(
            0.7f to { playSitSound() },
            0.3f to { playScratchEar() },
            0.1f to { addHowls() }
        )
    }

    val dog: Dog
        get() = arenaActor as Dog

    override fun doStart() {
        addCommand(dog.playPose(AnimalPose.SIT))
    }
}
