/*
 * A dog activity that, on start, queues the dog's lie-on-paws pose, passes on every activity
 * request and idles with a random pick from the dog's shared idle animation names.
 */
package yo.nativeland.village.dog.lie

import rs.core.random.RandomUtil
import yo.lib.mp.gl.landscape.arena.ActivityResult
import yo.nativeland.village.DogActivity
import yo.nativeland.village.animal.AnimalPose
import yo.nativeland.village.dog.Dog

/**
 * Dog lies on its paws and passes on every activity.
 */
class LieOnPaws : DogActivity() {
    init {
        // Weight 0.8 is above the side-lying rest and sleep activities.
        weight = 0.8f
    }

    override fun resolveActivity(activityId: String): ActivityResult {
        return ActivityResult.PASS
    }

    override fun playRandomIdle() {
        playAnimation(RandomUtil.randomItem(Dog.Companion.idleAnimNames))
    }

    val dog: Dog
        get() = arenaActor as Dog

    override fun doStart() {
        addCommand(dog.playPose(AnimalPose.LIE_ON_PAWS))
    }
}
