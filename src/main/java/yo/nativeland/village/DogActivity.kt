package yo.nativeland.village

import yo.lib.mp.gl.landscape.arena.ScriptArenaActor

/**
 * A small activity an animal (or a villager) picks among others: it has a weight, a priority and
 * a chance to be picked, may loop up to a number of times, places its actor when it starts
 * (placeActor) and plays idles in between (playRandomIdle). Used by the lying and sitting
 * activities of the dog and the cat, the yoga poses and a few scenes.
 */
open class DogActivity(id: String? = null) : ScriptArenaActor(id ?: "activity") {
    /** Weight in a weighted pick among sibling activities. */
    var weight = 1f

    /** Higher priority activities are tried first. */
    var priority = 0

    /** Probability that the activity starts when picked. */
    var chance = 1f

    var isLooping = false
        private set

    var maxLoops = 0
        private set

    fun setLooping(value: Boolean) {
        isLooping = value
    }

    fun setMaxLoops(value: Int) {
        maxLoops = value
    }

    fun setProbability(value: Float) {
        chance = value
    }

    /** Puts the actor where the activity happens; called when it starts. */
    open fun placeActor() {}

    /** Plays one idle animation between two acts. */
    open fun playRandomIdle() {}

    /** Plays the end of a sleep. */
    open fun playSleepEnd() {}

    /** Queues an animation on track 0 (the cow's skating plays it with its sound). */
    open fun playAnimation(name: String) {
        addPlay(name)
    }

    override fun doStart() {
        super.doStart()
        placeActor()
    }
}
