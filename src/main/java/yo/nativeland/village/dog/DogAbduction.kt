/*
 * Scripts a dog's UFO abduction as two animation queues: enterState fills the UfoActivity's queue
 * and playAbductionScript fills the AbductionActivity's queue. Barriers between the steps make
 * each step wait for the ones before it. The UFO queue's fly command sets abductionDone, and the
 * dog's looping fly_1 waits on that flag. initRandomState picks the route and direction that
 * playAbductionScript and the fly target read, and resetState undoes the rope and mouth-prop
 * attachments.
 */
package yo.nativeland.village.dog

import kotlin.random.Random
import rs.core.DirectionUtil
import rs.core.MpLogger
import rs.lib.mp.math.Vector2
import rs.lib.mp.math.Vector3
import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.lib.mp.gl.landscape.arena.command.BarrierCommand
import yo.lib.mp.gl.landscape.arena.command.PlayCommand
import yo.lib.mp.gl.landscape.arena.command.SkeletonCommand
import yo.nativeland.village.commands.CommandGo
import yo.nativeland.village.map.VillageLevel
import yo.nativeland.village.ufo.AbductionActivity
import yo.nativeland.village.ufo.FlyCommand
import yo.nativeland.village.ufo.UfoActivity
import yo.nativeland.village.ufo.UfoActor
import yo.nativeland.village.ufo.UfoStateBase

class DogAbduction(
    ufo: UfoActor,
    private val dog: Dog
) : UfoStateBase(ufo, dog) {

    /** The arena, whose display container takes the dog's mouth prop. */
    private val stage
        get() = dog.actorState

    /**
     * Set only by the fly command's callback, and the dog's looping fly_1 play waits on it, so the
     * two queues move on together.
     */
    private var abductionDone = false
    /**
     * Chosen at random by initRandomState; when true the dog runs off with its mouth prop instead
     * of being hidden.
     */
    private var useAltRoute = false
    /**
     * Direction index, 2 until initRandomState draws one; its sign gives the fly target's x.
     */
    private var direction = 2

    companion object {
        private val ufoStartOffset = Vector2(-902f, 1622f)
        private val ropeEndOffset = Vector2(0f, 0f)
    }

    override fun enterState(s: ScriptArenaActor) {
        // Any activity other than a UfoActivity throws IllegalArgumentException.
        val activity = (s as? UfoActivity) ?: throw IllegalArgumentException("Failed requirement.")
        val actor = activity.arenaActor
        activity.addCommand(BarrierCommand())
        activity.playAnimation(animationPath(actor, "down"))
        activity.addCommand(BarrierCommand())
        activity.playAnimation(animationPath(actor, "idle_free"))
        activity.addCommand(BarrierCommand())
        // A dog whose direction is 2 plays "start"; any other direction plays "start_right".
        activity.playAnimation(animationPath(actor, if (dog.direction == 2) "start" else "start_right"))
        activity.addCommand(BarrierCommand())
        activity.playAnimation(animationPath(actor, "idle_up"))
        activity.addCommand(BarrierCommand())
        activity.playAnimation(animationPath(actor, "end"))
        activity.addCommand(BarrierCommand())
        // The fly target is (sign of direction, 0, 0), so the flight heads left or right along x
        // only.
        activity.addCommandWithCallback(
            FlyCommand(0.2f).apply {
                animationPath = "fly/default_dog"
                target = Vector3(DirectionUtil.getSign(direction), 0f, 0f)
            }
        ) {
            abductionDone = true
        }
        // Hides the actor, stops its projection and pauses it before it is finished and its AI is
        // extracted.
        activity.enqueueCallback {
            activity.arenaActor.isVisible = false
            activity.arenaActor.isProjected = false
            activity.arenaActor.setPaused(true)
        }
        activity.enqueueCallback {
            activity.arenaActor.finish()
            activity.extractAI()
        }
    }

    private fun setAbductionTimeout(activity: AbductionActivity) {

        // The wait is 5000 ms when MpLogger.rd is set and 60000 ms otherwise.
        val timeout = if (MpLogger.rd) 5000L else 60 * 1000L

        activity.addWait(timeout)
    }

    override fun playAbductionScript(s: ScriptArenaActor) {
        val activity = (s as? AbductionActivity) ?: throw IllegalArgumentException("Failed requirement.")
        val actor = activity.arenaActor
        activity.addCommand(BarrierCommand())
        activity.playAnimation(animationPath(actor, "down"))
        activity.addCommand(BarrierCommand())
        activity.playAnimation(animationPath(actor, "idle_free"))
        activity.addCommand(BarrierCommand())
        activity.playAnimation(animationPath(actor, "start_1"))
        // Queued between start_1 and start_2 with no barrier. The rope offset is scaled by
        // dog.screenScale / ufoActor.screenScale, and x is mirrored by directionSign; for example,
        // an x of 10 with dog scale 1 and UFO scale 2 becomes ±5.
        activity.enqueueCallback {
            ufoActor.attachActorToBone(
                actor = dog,
                boneName = "rope_end",
                slotName = "rope_end",
                offsetX = dog.directionSign * ropeEndOffset.x * dog.screenScale / ufoActor.screenScale,
                offsetY = ropeEndOffset.y * dog.screenScale / ufoActor.screenScale
            )
        }
        activity.playAnimation(animationPath(actor, "start_2"))
        activity.addCommand(BarrierCommand())
        activity.playAnimation(animationPath(actor, "idle_up"))
        activity.addCommand(BarrierCommand())
        activity.playAnimation(animationPath(actor, "end"))
        activity.addCommand(BarrierCommand())
        // Loops until abductionDone is set by the UFO queue's fly callback.
        activity.addCommand(
            PlayCommand(animationPath(actor, "fly_1"), loop = true).apply {
                waitCondition = {abductionDone}
            })
        if (useAltRoute) {
            // The dog runs away carrying its mouth prop (the UFO's bone) in the mouth slot
            activity.addCommand(SkeletonCommand(dog.mouthProp.createCommandTarget()))
            // Turns the dog to the random direction, moves it to the road and shows its prop in
            // the mouth slot. CommandGo is added from inside this callback, so it only joins the
            // queue when the callback runs.
            activity.enqueueCallback {
                dog.direction = DirectionUtil.indexToDirection(direction)
                dog.clearTrack()
                dog.spot = VillageLevel.Spot.ROAD
                dog.isDirectionSet = false
                dog.setWalkType("run")
                val prop = dog.mouthProp
                prop.spineObject.setPlaying(true)
                prop.isVisible = false
                prop.startAnimation("default", true)
                // The prop joins the stage's display container before it is attached to the mouth
                // slot.
                stage.displayContainer.addChild(prop)
                dog.setSlotNames(arrayOf("mouth"))
                dog.spineObject.attachActorToSlot(
                    "mouth", "mouth", 0f, -dog.mouthProp.scale / dog.scale,
                    0f, 0f, 0f, 0f, 0f, 0f, true, dog.mouthProp
                )
                activity.addCommand(CommandGo().apply { isFinishOnly = true })
            }
            setAbductionTimeout(activity)
        }
        else {
            activity.enqueueCallback {
                activity.arenaActor.isVisible = false
                activity.arenaActor.isProjected = false
                activity.arenaActor.setPaused(true)
            }
            // Both routes wait out the same timeout before the final finish callback.
            setAbductionTimeout(activity)
        }
        activity.enqueueCallback {
            activity.arenaActor.finish()
            activity.extractAI()
        }
    }

    /**
     * Undoes both routes: the rope attachment, which is removed only if present, and the prop in
     * the mouth slot.
     */
    override fun resetState() {
        if (ufoActor.hasAttachedActor(dog)) ufoActor.detachActor(dog)
        dog.setSlotNames(emptyArray())
        dog.spineObject.removeSkeletonFromSlot("mouth")
        dog.mouthProp.removeFromParent()
    }

    override fun initRandomState() {
        // Route and direction are drawn together, so each abduction picks both anew.
        useAltRoute = Random.nextBoolean()
        direction = DirectionUtil.randomDirection()
    }

    /**
     * Example: a Dog with "end" gives "scene/abduction/end"; a UfoActor gives "abduction/dog/end";
     * any other actor throws.
     */
    private fun animationPath(actor: ArenaActor, value: String): String = "${
        when (actor) {
            is UfoActor -> "abduction/dog"
            is Dog -> "scene/abduction"
            else -> error("Unexpected actor ${actor.name}")
        }
    }/$value"

    open class DogUfoAbductionScene: AbductionActivity("dogUfoAbduction") {
        override fun updatePosition() {
            // The offset flips with the facing; for example, directionSign -1 and pixelScale 2
            // give -1735.8.
            offsetX = arenaActor.directionSign * arenaActor.pixelScale * 867.9f
            super.updatePosition()
        }

        /**
         * Casts actor to Dog, so any other actor fails here.
         */
        override fun createAbductCommand(): DogAbduction = DogAbduction(ufo, actor as Dog)
    }
}
