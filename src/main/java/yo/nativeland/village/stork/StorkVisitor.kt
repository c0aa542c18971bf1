/*
 * Runs the father stork's visit to the nest as a small state machine that BaseInteraction steps
 * through turn by turn. On entry it hooks tick onto the nest renderer's ticker and leaves INIT,
 * which draws 0 to 2 food-idle turns and 0 to 3 idle turns. Each turn the stork and nest scripts
 * each get a barrier and then the animation for the shared state. advanceState then moves on and
 * ends the interaction after FINISH. Meanwhile tick plays baby squeaks at random gaps.
 */
package yo.nativeland.village.stork

import kotlin.random.Random
import rs.core.Clock
import rs.core.random.RandomUtil
import rs.core.time.Ticker
import rs.core.util.NameUtil
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.lib.mp.gl.landscape.arena.command.BarrierCommand
import yo.lib.mp.gl.landscape.arena.command.PlayBlendedCommand
import yo.nativeland.village.interactions.BaseInteraction

class StorkVisitor(father: Stork, private val nest: StorkNest) :
    BaseInteraction(father, nest){

    enum class State {
        INIT,
        START,
        FOOD_IDLE,
        FEED,
        IDLE,
        FINISH
    }

    private var foodIdleCount = 0
    private var idleCount = 0

    private var state = State.INIT

    /**
     * Picks a random variant on entering FOOD_IDLE or IDLE; no other state uses one. Repeats
     * within those states pick again in nextState, because setState returns early when the state
     * is unchanged.
     */
    private fun chooseVariant(newState: State) {
        if (newState == State.FOOD_IDLE) foodIdleIndex = Random.nextInt(foodIdleAnimations.size)
        if (newState == State.IDLE) idleIndex = Random.nextInt(Stork.Companion.idleAnimations.size)
    }

    private var nextSoundTime = 0L
    private var foodIdleIndex = 0
    private var idleIndex = 0
    private var feedStarted = false

    private fun nextSoundDelay(): Long {
        val delay = when (state) {
            State.FOOD_IDLE -> 400
            State.FEED -> 250
            else -> 800
        }
        // Returns an absolute time: now, plus 100 ms, plus a random share of the state's delay.
        // For example, FEED lands 100 to 350 ms ahead, FOOD_IDLE 100 to 500 ms and other states
        // 100 to 900 ms.
        return Clock.now() + 100 + (delay * Random.nextFloat()).toLong()
    }

    private fun setState(newState: State) {
        if (state == newState) return
        state = newState
        chooseVariant(newState)
    }

    override fun doFinish() {
        // Relies on the two ::tick references comparing equal, as Kotlin bound references to the
        // same function and receiver do. doStart must have run first, or reading the lateinit
        // ticker throws.
        ticker.onTick.remove(::tick)
    }

    override fun doStart() {
        chooseVariant(State.START)
        ticker = nest.requireStage().renderer.ticker
        ticker.onTick.add(::tick)
    }

    // the babies squeak until the feeding begins
    private fun tick(dt: Long) {
        if (Clock.now() <= nextSoundTime) return
        when (state) {
            State.START, State.FOOD_IDLE -> {
                world.soundManager.playSound(RandomUtil.pick(babySounds) + ".ogg", volume = 0.2f)
                nextSoundTime = nextSoundDelay()
            }

            State.FEED -> {
                // In FEED the babies squeak only until the nest's feed animation fires
                // "feed_start".
                if (!feedStarted) {
                    world.soundManager.playSound(RandomUtil.pick(babySounds) + ".ogg", volume = 0.2f)
                    nextSoundTime = nextSoundDelay()
                }
            }

            else -> {}
        }
    }

    private lateinit var ticker: Ticker

    override fun buildActorScript(s: ScriptArenaActor) {
        // Fails with IllegalArgumentException for a script that is not a stork's; the smart cast
        // then gives access to TrackSoundCommand.
        require(s is StorkBase)

        stepIndex++

        s.addCommand(BarrierCommand())

        when (state) {
            State.START -> {
                s.enqueueCallback {
                    // Snaps the stork onto the landing point before fly_in, whatever position the
                    // arrival flight left it in.
                    s.actor.setWorldPosition(StorkArrival.getLandingPoint().copy())
                }
                s.addCommand(s.TrackSoundCommand(nest, "fly_in"))
            }
            // Uses the same index as the nest's step, so the stork and the nest play the same
            // variant name.
            State.FOOD_IDLE -> s.playAnimation(foodIdleAnimations[foodIdleIndex])
            State.FEED -> s.playAnimation("feed")
            State.IDLE -> s.playAnimation(Stork.idleAnimations[idleIndex])
            State.FINISH -> {
                s.addCommand(s.TrackSoundCommand(nest, "fly_out"))
                // After fly_out, the stork's script queues its own finish.
                s.enqueueFinish()
            }
            State.INIT -> TODO()
        }
    }

    override fun buildPartnerScript(s: ScriptArenaActor) {
        require(s is ScriptStorkNest)

        stepIndex++

        s.addCommand(BarrierCommand())

        when (state) {
            State.START -> s.playAnimation("fly_in")
            State.FOOD_IDLE -> s.playAnimation(foodIdleAnimations[foodIdleIndex])
            // The blended feed on the nest carries the event hook that stops the FEED squeaks.
            State.FEED -> s.addCommand(PlayBlendedCommand("feed").apply {
                setOnEvent(::onAnimEvent)
            })
            State.IDLE -> s.playAnimation(Stork.idleAnimations[idleIndex])
            State.FINISH -> {
                s.playAnimation("fly_out")
                s.enqueueFinish()
            }
            State.INIT -> TODO()
        }
    }


    private fun onAnimEvent(eventName: String) {
        if (eventName == "feed_start") {
            feedStarted = true
        }
    }

    override fun nextState() {
        when (state) {
            State.START -> {
                // For example, foodIdleCount 2 goes from START to FOOD_IDLE. The next step drops
                // it to 1 and stays in FOOD_IDLE, and the one after drops it to 0 and goes to
                // FEED, giving two food-idle turns. With a count of 0, START goes straight to
                // FEED.
                if (foodIdleCount == 0) {
                    setState(State.FEED)
                } else {
                    setState(State.FOOD_IDLE)
                }
            }
            State.FOOD_IDLE -> {
                foodIdleIndex = Random.nextInt(foodIdleAnimations.size)
                foodIdleCount--
                if (foodIdleCount == 0) setState(State.FEED)
            }
            State.FEED -> {
                // Idle turns follow the same pattern: with idleCount 0 the visit finishes right
                // after FEED, and otherwise it takes that many IDLE turns.
                if (idleCount == 0) {
                    setState(State.FINISH)
                } else {
                    setState(State.IDLE)
                }
            }
            State.IDLE -> {
                idleIndex = Random.nextInt(Stork.idleAnimations.size)
                idleCount--
                if (idleCount == 0) setState(State.FINISH)
            }
            State.FINISH -> {}
            State.INIT -> {
                // The upper bound of nextInt is exclusive, so the counts are 0 to 2 food-idle
                // turns and 0 to 3 idle turns.
                foodIdleCount = Random.nextInt(0, 3)
                idleCount = Random.nextInt(0, 4)
                setState(State.START)
            }
        }
    }

    // BaseInteraction's start, end and turns under the names this visit uses. The visit starts
    // in INIT, which picks the counts and moves on to START before the first turns; once both
    // storks have had their FINISH turn, the visit is over.
    override fun onEnter() {
        doStart()
        nextState()
    }

    override fun onStop() = doFinish()

    override fun onScript(actor: ScriptArenaActor) = buildActorScript(actor)

    override fun onBuildTurn(actor: ScriptArenaActor) = buildPartnerScript(actor)

    override fun advanceState() {
        // Once the FINISH turn has been built, the next advance ends the interaction instead of
        // stepping further.
        if (state == State.FINISH) finish() else nextState()
    }

    companion object {
        private val babySounds = NameUtil.makeNames("stork_baby_", 5, 1)
        private val foodIdleAnimations = NameUtil.makeNames("food_idle_", 2, 1)
    }
}
