/*
 * A dog activity for sleeping on the side: start queues the side-lying pose and plays the sleep
 * start animation, idles pick weighted sleep loops, and playSleepEnd plays the matching end
 * animation.
 */
package yo.nativeland.village.dog.lie

import rs.core.random.RandomUtil
import rs.core.util.NameUtil
import yo.lib.mp.gl.landscape.arena.ActivityResult
import yo.nativeland.village.DogActivity
import yo.nativeland.village.animal.AnimalPose
import yo.nativeland.village.dog.Dog

/**
 * Dog sleeps lying on its side.
 */
class LieSleep : DogActivity() {
    companion object {
        private val sleepIdleOne = "lie/rest/sleep/idle_1"
        private val sleepIdleFrames = NameUtil.numbered("lie/rest/sleep/idle_", 5, 2)
    }

    init {
        // Weight 0.05 is the lowest of the lying activities; LieRest also starts this script
        // directly from its idles.
        weight = 0.05f
    }

    private fun playSleepIdleOne() {
        playAnimation(sleepIdleOne)
    }

    private fun playSleepIdleRandom() {
        playAnimation(RandomUtil.randomItem(sleepIdleFrames))
    }

    private fun playSleepIdleSeven() {
        playAnimation("lie/rest/sleep/idle_7")
    }

    override fun resolveActivity(activityId: String): ActivityResult {
        return ActivityResult.PASS
    }

    override fun playSleepEnd() {
        playAnimation("lie/rest/sleep/end")
    }

    override fun playRandomIdle() {
        // The weights total 1.12, so idle_1 takes about 89% of idles, a random numbered frame
        // about 9% and idle_7 about 2%.
        RandomUtil.runWeighted(
            1f to { playSleepIdleOne() },
            0.1f to { playSleepIdleRandom() },
            0.02f to { playSleepIdleSeven() }
        )
    }

    val dog: Dog
        get() = arenaActor as Dog

    override fun doStart() {
        addCommand(dog.playPose(AnimalPose.LIE_SIDE))
        playAnimation("lie/rest/sleep/start")
    }
}
