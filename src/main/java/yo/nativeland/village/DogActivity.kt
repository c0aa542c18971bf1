package yo.nativeland.village

import kotlin.random.Random
import rs.lib.mp.script.ScriptRunnable
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor

/**
 * A small activity an animal (or a villager) picks among others: it has a weight and a priority,
 * places its actor when it starts (placeActor) and plays rounds: each think (onThink, by default one
 * idle of playRandomIdle) is a round. It plays one round, then one more with probability [chance]
 * after each; a looping one (setLooping, or setMaxLoops) plays up to maxLoops rounds and then onEnd.
 * An activity ends when a think adds nothing. Used by the lying and sitting activities of the dog
 * and the cat, the yoga poses and a few scenes.
 */
open class DogActivity(id: String? = null) : ScriptArenaActor(id ?: "activity") {
    /** Weight in a weighted pick among sibling activities. */
    var weight = 1f

    /** Higher priority activities are tried first. */
    var priority = 0

    /** Probability of one more round after each round (0: a single round). */
    var chance = 0f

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
    override fun playAnimation(name: String) {
        addPlay(name)
    }

    override fun doStart() {
        super.doStart()
        placeActor()
    }

    /** The loop being played: 0 on the first one. */
    var loopIndex = 0
        private set

    /** The actor's direction when the previous loop ended (at the start, on the first loop). */
    var lastDirection = 0
        private set

    private var ended = false

    private var rounds = 0

    /** A round by default: one idle. */
    override fun onThink() {
        playRandomIdle()
    }

    /**
     * A looping activity thinks once per loop (onThink plays one loop), at most maxLoops times
     * (0: no limit), then once more for onEnd; after that it adds nothing and finishes. Another
     * activity plays one round, then goes on by chance.
     */
    override fun think() {
        if (!isLooping && maxLoops == 0) {
            // A round after the first is played only by chance; otherwise the end of a sleep is
            // played once (playSleepEnd), and after it nothing is added.
            if (rounds > 0 && Random.nextFloat() >= chance) {
                if (!ended) {
                    ended = true
                    playSleepEnd()
                }
                return
            }
            rounds++
            super.think()
            return
        }
        if (maxLoops == 0 || loopIndex < maxLoops) {
            lastDirection = arenaActor.direction
            super.think()
            loopIndex++
        } else if (!ended) {
            ended = true
            onEnd()
        }
    }

    /** Played once, after the last loop. */
    open fun onEnd() {}

    /** Queues a step that gets this script. */
    fun addAction(block: (ScriptRunnable) -> Unit) = enqueueCallback { block(this) }

    fun isStartMode(mode: Int): Boolean = hasFlag(mode)
}
