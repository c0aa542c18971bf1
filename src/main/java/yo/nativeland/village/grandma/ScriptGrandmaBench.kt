/*
 * Keeps grandma seated on a bench and steers her attention and pairings with other village actors
 * through arena events. doStart plays the sit-down, subscribes to six event types, registers an
 * approach for grandpa and posts a sticky "grandma_bench" event, and doFinish undoes the
 * subscriptions and the sticky event. Each onThink drops any current interaction, then queues
 * either another idle or, once the idle limit has passed, the stand-up and finish. Each idle start
 * may broadcast an interaction request, and the responses decide whether a sleep or pet-dog
 * interaction with grandpa's bench script begins.
 */
package yo.nativeland.village.grandma

import rs.core.CoreFlags
import rs.core.MpLogger
import rs.core.log
import rs.core.service.ErrorReporter
import rs.lib.mp.gl.actor.Actor
import rs.lib.mp.script.Script
import yo.lib.mp.gl.landscape.arena.ArenaEvents.ArenaEvent
import yo.lib.mp.gl.landscape.arena.ArenaObstacle
import yo.lib.mp.gl.landscape.arena.ArenaInteraction
import yo.lib.mp.gl.landscape.arena.EventHub
import yo.lib.mp.gl.landscape.arena.Interaction
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand
import yo.nativeland.village.Villager
import yo.nativeland.village.cat.GrandmaPetCat
import yo.nativeland.village.dog.DogInteraction
import yo.nativeland.village.grandpa.GrandpaArtistScript
import yo.nativeland.village.grandpa.GrandpaBenchScript
import yo.nativeland.village.human.HumanActor
import yo.nativeland.village.interactions.BenchSleepInteraction
import yo.nativeland.village.interactions.BenchPetDogInteraction

class ScriptGrandmaBench : GrandmaBase("grandma_bench"), EventHub.Listener<ArenaEvent> {
    companion object {
        // Seconds on the bench before grandma leaves
        private val idleLimit = if (MpLogger.rd) 10f else 180f

        /**
         * Kept in the companion so the animations list below can spread it in, which makes these
         * four names count as bench animations in isBaseAnimBlocked.
         */
        val wakeUpAnimations: Array<String> = arrayOf(
            "bench/wake_up_grandpa",
            "bench/wake_up_grandpa2",
            "bench/wake_up_grandpa3",
            "bench/wake_up_grandpa4"
        )
    }

    /**
     * Set only by onThink after the idle limit and never reset here, so from then on
     * isReadyForInteraction is false.
     */
    private var finished = false

    /**
     * Caps how many interaction requests idle starts send, and is checked in
     * PlayAnimationCommand.onStart.
     */
    private var interactionCount = 0

    /**
     * Every base animation this script plays itself, and isBaseAnimBlocked lets these through
     * without asking the base class.
     */
    private val animations = arrayOf(
        "bench/start",
        "bench/end",
        "bench/idle",
        *wakeUpAnimations,
        "monalisa/start",
        "monalisa/idle",
        "monalisa/reaction",
        "bench/sleep_start",
        "bench/sleep_idle",
        "bench/sleep_finish",
        "bench/pet_dog"
    )

    /**
     * Created on first use, when getObstacle is called, so its position is the owner's location at
     * that moment.
     */
    private val bench by lazy {
        Bench()
    }

    /**
     * Dog and cat requests are answered with 1 only when this returns true.
     */
    private fun isReadyForInteraction(): Boolean {
        return grandma.isSpawned() && !finished && interaction == null
    }

    private inner class Bench : ArenaObstacle() {

        init {
            setSpotId(34)
            setPosition(landscapeArena().locations().positionOf(owner))
            setRadius(65f)
            setDirection(1)
            setLocked(true)
        }

        /**
         * Ties the obstacle back to the enclosing script instance.
         */
        override fun getScript(): Script {
            return this@ScriptGrandmaBench
        }
    }


    override fun requestFinish() {
        super.requestFinish()
        log("ScriptGrandmaBench.requestFinish()")
    }


    override fun getObstacle(): ArenaObstacle {
        return bench
    }

    /**
     * Own animations and any "cat/pet..." animation are not blocked here, so petting the cat can
     * play while seated, and anything else is left to the base class.
     */
    override fun isBaseAnimBlocked(baseAnim: String): Boolean {
        return if (animations.contains(baseAnim) || baseAnim.startsWith("cat/pet")) false else super.isBaseAnimBlocked(baseAnim)
    }

    override fun onThink() {
        // In debug builds this throws; otherwise the error is reported and grandma is respawned so
        // the bench can go on.
        if (!grandma.isSpawned()) {
            val e = IllegalStateException("Grandma is not spawned unexpectedly")
            if (CoreFlags.isDebug) {
                throw e
            }
            ErrorReporter.report(e)
            grandma.spawn()
        }
        // Any interaction still running is cancelled and the slot cleared, so a later accepted
        // response can start a fresh one.
        interaction?.let {
            if (!it.isFinished()) {
                it.cancel()
            }
        }
        interaction = null
        // Example: with the 180-second limit, elapsedSeconds of 180.5 sets finished, and every
        // later think then takes the leaving branch.
        if (elapsedSeconds > idleLimit) {
            finished = true
        }
        if (finished) {
            enqueueCommand(PlayAnimationCommand("bench/end"))
            // The return keeps an idle from being queued after the stand-up.
            scheduleFinish()
            return
        }
        enqueueCommand(PlayAnimationCommand("bench/idle"))
    }

    override fun onEvent(event: ArenaEvent) {
        log("===" + owner.name + ".onEvent(" + event.type() + ")")
        when (event.type()) {
            "interaction_response" -> {
                val sender = checkNotNull(event.sender())
                // Only an accepting GrandpaBenchScript (value 1) starts an interaction. Sleep and the
                // dog interaction are picked 50/50.
                if (sender is GrandpaBenchScript && event.value() == 1) {
                    interactionCount++
                    interaction = if (random().nextInt(2) == 0) BenchSleepInteraction(sender, this, ArenaInteraction.StartMode.BOTH) else BenchPetDogInteraction(sender, this, ArenaInteraction.StartMode.BOTH)
                }
            }
            "interaction_request" -> {
                log("ScriptGrandmaBench, interaction-request...")
                val sender = checkNotNull(event.sender())
                // Grandpa painting gets 1 without a readiness check, a dog request counts only
                // when its human is grandma, and cat requests need readiness. Senders that match
                // no branch get no response.
                if (sender.owner == landscapeArena().grandpa() && landscapeArena().grandpa().currentScript is GrandpaArtistScript) {
                    log("ScriptGrandmaBench, interaction-request artist")
                    animationProvider().dispatch(ArenaEvent("interaction_response", this, 1))
                } else if (sender is DogInteraction && sender.getHuman() == Villager.GRANDMA) {
                    log("ScriptGrandmaBench, interaction-request dog")
                    animationProvider().dispatch(
                        ArenaEvent("interaction_response", this, if (isReadyForInteraction()) 1 else 0)
                    )
                } else if (sender is GrandmaPetCat) {
                    log("ScriptGrandmaBench, interaction-request cat")
                    animationProvider().dispatch(
                        ArenaEvent("interaction_response", this, if (isReadyForInteraction()) 1 else 0)
                    )
                }
            }
            "appear" -> {
                val sender = checkNotNull(event.sender())
                if (sender.owner.name == "tractor") {
                    // A tractor appearing draws grandma's look to it.
                    humanActor().lure(HumanActor.Target.TARGET, sender.owner)
                }
            }
            "disappear" -> {
                val sender = checkNotNull(event.sender())
                // Only a tractor that is still her last target sends her back to random looking,
                // so it changes nothing if she has already turned elsewhere.
                if (sender.owner.name == "tractor" && humanActor().lastTarget() == sender.owner) {
                    humanActor().lure(HumanActor.Target.RANDOM)
                }
            }
            "beware_road",
            "dog_bark" -> {
                // Throws if the event has no sender or the sender has no owner.
                lureActor(checkNotNull(event.sender()?.owner))
            }
        }
    }

    /**
     * Called for the approach registered in doStart: grandpa within distance 100 makes grandma
     * look at him, under the same animation check as the other lures.
     */
    override fun onActorReady(data: ScriptArenaActor.ApproachData) {
        val target = checkNotNull(data.target())
        if (target.name == "grandpa") {
            lureActor(target)
        }
    }


    override fun doFinish() {
        log("ScriptGrandmaBench.doFinish()")
        // Mirrors doStart by dropping this listener and removing the sticky event posted there
        // under the same name.
        animationProvider().unsubscribe(this)
        animationProvider().removeSticky("grandma_bench")
    }

    private fun lureActor(target: Actor) {
        // Lures only while the first current animation is the sit-down or idle, so sleep, petting
        // or stand-up animations are not interrupted. The value 8000 is passed to lure as is.
        if (listOf("bench/start", "bench/idle").contains(actor().currentAnimations()[0])) {
            humanActor().lure(HumanActor.Target.TARGET, target, 8000)
        }
    }

    override fun doStart() {
        // The controller is turned off and grandpa is added to the sled list before the sit-down
        // is queued.
        controller().setEnabled(false)
        sledList().add(landscapeArena().grandpa())
        enqueueCommand(PlayAnimationCommand("bench/start"))
        animationProvider().subscribe("appear", this)
        animationProvider().subscribe("disappear", this)
        animationProvider().subscribe("dog_bark", this)
        animationProvider().subscribe("beware_road", this)
        animationProvider().subscribe("interaction_request", this)
        animationProvider().subscribe("interaction_response", this)
        // Grandpa coming within 100 triggers onActorReady.
        addApproach(
            ScriptArenaActor.ApproachData("grandpa", distance = 100f)
        )
        animationProvider().dispatch(ArenaEvent("grandma_bench", this, isSticky = true))
    }


    /**
     * For the sit-down and stand-up this gives "rotation/0" when z is true and no walk animation
     * otherwise; every other animation uses the base rule.
     */
    override fun getWalkAnimationFor(walkAnim: String, z: Boolean): String? {
        return if (walkAnim == "bench/start" || walkAnim == "bench/end") {
            if (z) {
                "rotation/0"
            } else {
                null
            }
        } else super.getWalkAnimationFor(walkAnim, z)
    }

    override fun getTransitionTime(cur: String, next: String): Float {
        // Leaving the stand-up blends in 0.25 seconds, and every other pair uses the base time.
        if (cur == "bench/end") {
            return 0.25f
        }
        return super.getTransitionTime(cur, next)
    }

    /** The interactions' names for [PlayAnimationCommand]. */
    fun AnimationCommand(anim: String) = PlayAnimationCommand(anim)
    /**
     * Same as AnimationCommand: both only build a PlayAnimationCommand.
     */
    fun BenchCommand(anim: String) = PlayAnimationCommand(anim)

    /**
     * Plays one animation on track 0 and advances it on each update, and the idle version also
     * broadcasts an interaction request whose value is the current flags.
     */
    inner class PlayAnimationCommand(private val actionName: String) : ArenaCommand() {
        override fun onStart() {
            trackPlayer().setAnimation(0, actionName, false)
            // Only idle invites interactions, and only while fewer than two have started.
            // interactionCount grows on each accepted GrandpaBenchScript response.
            if (actionName == "bench/idle" && interactionCount < 2) {
                animationProvider().dispatch(
                    ArenaEvent("interaction_request", this@ScriptGrandmaBench, flags())
                )
            }
        }

        override fun onUpdate(dt: Float) {
            updateTime(dt)
            updateTrack(0, dt)
        }

        override val name2: String = "action"
    }
}
