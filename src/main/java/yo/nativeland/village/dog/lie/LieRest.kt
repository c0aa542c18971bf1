/*
 * A dog activity that queues the side-lying pose on start and passes on every activity request;
 * each idle either plays one of its numbered rest frames or hands over to a LieSleep script.
 */
package yo.nativeland.village.dog.lie

import kotlin.random.Random
import rs.core.random.RandomUtil
import rs.core.util.NameUtil
import yo.lib.mp.gl.landscape.arena.ActivityResult
import yo.nativeland.village.DogActivity
import yo.nativeland.village.animal.AnimalPose
import yo.nativeland.village.dog.Dog

/**
 * Dog lies on its side and passes on every activity.
 */
class LieRest : DogActivity() {
    companion object {
        private val idleFrames = NameUtil.numbered("lie/rest/idle_", 4, 1)
    }

    init {
        weight = 0.2f
    }

    override fun resolveActivity(activityId: String): ActivityResult {
        return ActivityResult.PASS
    }

    override fun playRandomIdle() {
        // With weight 0.2 the test is 0.1 > nextFloat(), so roughly one idle in ten starts
        // sleeping instead of playing a frame.
        if (weight * 0.5 > Random.nextFloat()) {
            addScript(LieSleep())
            return
        }
        playAnimation(RandomUtil.randomItem(idleFrames))
    }

    val dog: Dog
        get() = arenaActor as Dog

    override fun doStart() {
        addCommand(dog.playPose(AnimalPose.LIE_SIDE))
    }
}
