/*
 * Has the cat seek petting from grandma. On each think while idle time is under 60 s, it
 * broadcasts an interaction request. A reply of 1 creates a CatGrandmaPetInteraction. Without one,
 * it yawns and waits a few seconds. Attaching parents the cat to grandma's "cat" slot and hides
 * it, and detaching shows it again. Finishing records lastPetTime.
 */
package yo.nativeland.village.cat

import rs.core.time.TimeUtil
import rs.lib.mp.math.Vector2
import yo.lib.mp.gl.landscape.arena.ArenaScript
import yo.lib.mp.gl.landscape.arena.EventHub
import yo.lib.mp.gl.landscape.arena.command.WaitCommand
import yo.nativeland.village.grandma.Grandma
import yo.nativeland.village.interactions.CatGrandmaPetInteraction

class GrandmaPetCat : CatScript("CatGrandmaPet"), EventHub.Listener<EventHub.Event> {

    private var interactionResult: Int = 0
    private var interactionTarget: ArenaScript? = null

    /**
     * Calls busy() on every tick while running, as well as from onThink once idle time reaches 60
     * s.
     */
    override fun doTick() {
        if (isRunning) {
            busy()
        }
    }

    override fun onThink() {
        // Idle time of 60 s or more, including the infinite case, skips the request entirely.
        if (getIdleTimeSecondsOrInf() >= 60f) {
            if (isRunning) {
                busy()
            }
        } else if (!requestInteraction()) {
            playAnimation("idle/yawns_in_profile")
            waitRandomDelay()
        }
    }

    override fun doDispose() {
        animationProvider.unsubscribe("interaction_response", this)
    }

    override fun onEvent(event: EventHub.Event) {
        handleEvent(event)
    }

    fun handleEvent(event: EventHub.Event) {
        val tree = landscape.sceneTree
        val context = tree.context
        context.check()
        if (event.name == "interaction_response") {
            interactionResult = event.value
            interactionTarget = event.script
        }
    }

    override fun doInit() {
        animationProvider.subscribe("interaction_response", this)
    }

    override fun doFinish() {
        val g = village.cat
        g.lastPetTime = TimeUtil.now()
    }

    private fun requestInteraction(): Boolean {
        interactionResult = 0

        // listeners reply with "interaction_response", which handleEvent stores
        animationProvider.dispatch(EventHub.Event("interaction_request", this, location))
        if (interactionResult == 1) {
            val target = interactionTarget ?: throw IllegalStateException("Required value was null.")
            interaction = CatGrandmaPetInteraction(this, target)
        }
        // True whenever an interaction is set, including one set before this request.
        return interaction != null
    }

    private fun waitRandomDelay() {
        // nextLong(2, 10) gives 2 to 9, so the wait is 2000 to 9000 ms.
        addCommand(WaitCommand(random.nextLong(2L, 10L) * 1000L))
    }

    val isHidden: Boolean
        get() = !arenaActor.isVisible

    fun setAttached() {
        val scale = actor.screenScale / grandma().screenScale
        // Example: with scale 0.5, SLEEP_OFFSET (135, 90) becomes (145, 118) and then (72.5, 59).
        val offset = Vector2((SLEEP_OFFSET.data[0] + 10f) * scale, (SLEEP_OFFSET.data[1] + 28f) * scale)
        grandma().spineObject.attachActorToSlot(
            "cat",
            "cat",
            0f,
            -scale,
            0f,
            0f,
            0f,
            offset.data[0],
            offset.data[1],
            0f,
            true,
            arenaActor
        )
        // The hidden actor is what isHidden reports until detachFromSkeleton shows it again.
        arenaActor.isVisible = false
    }

    /** The interaction's name for setAttached. */
    fun attachToSkeleton() = setAttached()

    fun detachFromSkeleton() {
        val skeletonController = grandma().spineObject
        skeletonController.removeSkeletonFromSlot("cat")
        arenaActor.isVisible = true
    }

    private fun grandma(): Grandma {
        return village.grandma
    }

    companion object {
        private val SLEEP_OFFSET = Vector2(135f, 90f)
        val PET_SKELETON_OFFSET = Vector2(270f, 0f)

        /** Where the cat sits in grandma's skeleton while she pets it. */
        fun skeletonOffset(): Vector2 = PET_SKELETON_OFFSET
    }
}
