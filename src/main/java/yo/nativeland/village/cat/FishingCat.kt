/*
 * Keeps the cat beside the fisher. After sitting down it enables event handling. Each think
 * chooses a step: if the "fishing" flag is cleared, it stands up and ends the script. If
 * "fishing_sleep" is set and a minute has passed since the last theft, it either asks for an
 * interaction or steals a fish. Otherwise it idles while sitting for a second. Events are ignored
 * before sitting finishes and while a theft runs.
 */
package yo.nativeland.village.cat

import kotlin.random.Random
import rs.core.Direction
import rs.core.log
import rs.core.time.TimeUtil
import yo.lib.mp.gl.landscape.arena.ArenaScript
import yo.lib.mp.gl.landscape.arena.EndScriptCommand
import yo.lib.mp.gl.landscape.arena.EventHub
import yo.lib.mp.gl.landscape.arena.command.PlayCommand
import yo.nativeland.village.animal.AnimalScript
import yo.nativeland.village.animal.Pose
import yo.nativeland.village.interactions.CatFishingInteraction

class FishingCat : CatScript("CatFishing"), EventHub.Listener<EventHub.Event> {

    /**
     * Set by the callback queued after the sit pose, so events arriving during sitting down are
     * dropped.
     */
    private var fishingEnabled: Boolean = false
    private var isStealing: Boolean = false
    /**
     * 1 means a listener accepted the interaction request. requestInteraction resets it to 0
     * before each dispatch.
     */
    private var interactionResult: Int = 0
    private var interactionTarget: ArenaScript? = null

    override fun doFinish() {
        village.cat.setPose(Pose.STAND)
    }

    override fun doStart() {
        playPose(Pose.SIT)
        enqueueCallback { fishingEnabled = true }
    }

    override fun onEvent(event: EventHub.Event) {
        handleEvent(event)
    }

    fun handleEvent(event: EventHub.Event) {
        if (!fishingEnabled || isStealing) return
        if (event.name == "interaction_response") {
            interactionResult = event.value
            interactionTarget = event.script
        } else if (event.name == "fishing_success") {
            log("cat, event: ${event.name}")
            // Drops all queued commands and hands an immediate fishing-success PlayCommand to
            // onCommandFinished.
            commandProcessor.clear()
            val command = PlayCommand("grandpa/fisher/fishing_success")
            command.setImmediate(true)
            onCommandFinished(command)
        }
    }

    override fun doInit() {
        animationProvider.subscribe("interaction_response", this)
        animationProvider.subscribe("fishing", this)
        animationProvider.subscribe("fishing_success", this)
    }

    override fun doDispose() {
        animationProvider.unsubscribeAll(this)
    }

    override fun onThink() {
        if (!animationProvider.isSet("fishing")) {
            playIdleScene()
        } else if (animationProvider.isSet("fishing_sleep") && TimeUtil.now() - village.cat.lastFishStealTime > 60000
        )
            // Reached only with fishing_sleep set and over 60000 ms (one minute) since
            // lastFishStealTime; half the time it asks for an interaction, half the time it steals a
            // fish.
            if (Random.nextFloat() < 0.5f) {
                requestInteraction()
            } else {
                runFishingSequence()
            }
        else {
            playAnimation("sit/default")
            addWait(1000L)
        }
    }

    private fun playIdleScene() {
        animationProvider.unsubscribeAll(this)
        playPose(Pose.STAND)
        addCommand(EndScriptCommand())
    }

    private fun requestInteraction(): Boolean {
        interactionResult = 0
        // listeners reply with "interaction_response", which handleEvent stores
        animationProvider.dispatch(EventHub.Event("interaction_request", this, location))
        // Read right after dispatch, so only a reply set during that dispatch counts.
        if (interactionResult == 1) {
            // Throws if a reply set result 1 without naming a script.
            val target = interactionTarget ?: throw IllegalStateException("Required value was null.")
            addAnimation("grandpa/fisher/to_bucket")
            // The interaction is created only once the walk to the bucket has been reached in the
            // queue.
            enqueueCallback { interaction = CatFishingInteraction(this, target) }
            return true
        }
        return false
    }

    private fun runFishingSequence() {
        // onFishingStart sets isStealing, blocking events, and restarts the one-minute lastFishStealTime
        // timer.
        enqueueCallback { onFishingStart() }
        addAnimation("grandpa/fisher/to_bucket")
        addAnimation("grandpa/fisher/fishing_steal")
        addAnimation("grandpa/fisher/eat_fish")
        enqueueCallback { onFishingEnd() }
        // After eating, the cat chills without lying down, stands, turns in place and sits again.
        val chill = CatChill()
        chill.setAutoLie(false)
        addScript(chill)
        playPose(Pose.STAND)
        // Receives direction2 as it is when the sequence is queued, before onFishingEnd flips it.
        val turnCommand = TurnCommand(direction2)
        turnCommand.setInPlace(true)
        addCommand(turnCommand)
        playPose(Pose.SIT)
    }

    private fun onFishingStart() {
        isStealing = true
        village.cat.lastFishStealTime = TimeUtil.now()
    }

    private fun onFishingEnd() {
        direction2 = Direction.flip(direction2)
        village.cat.setPose(Pose.STAND)
        // isStealing is cleared last, so events resume only after the pose is reset.
        isStealing = false
    }
}
