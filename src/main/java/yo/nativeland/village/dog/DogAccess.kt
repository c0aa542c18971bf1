package yo.nativeland.village.dog

import rs.core.task.Task
import rs.lib.mp.pixi.DisplayContainer
import rs.lib.mp.script.ScriptRunnable
import rs.lib.mp.spine.SpineObject
import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.lib.mp.gl.landscape.arena.ArenaActorState
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand
import yo.lib.mp.gl.landscape.arena.command.CommandProcessor
import yo.lib.mp.gl.landscape.context.LandscapeContext
import yo.lib.mp.gl.landscape.parts.skeleton.SpineActor
import yo.nativeland.village.VillageArena
import yo.nativeland.village.VillageLandscape
import yo.nativeland.village.animal.WalkTargetFactory
import yo.nativeland.village.commands.CommandGo
import yo.nativeland.village.interactions.InteractionDogScript
import yo.nativeland.village.moroz.GiftRegistry
import yo.nativeland.village.ufo.UfoActor

/*
 * The names the dog's files call other classes' members by (one line each, over the members
 * those classes have). A member of the same name, once its class has one, takes precedence.
 */

/** Queues [cmd] and calls [callback] when it is done. */
internal fun ScriptArenaActor.addCommandWithCallback(cmd: ArenaCommand, callback: () -> Unit) = add(cmd) { callback() }

internal fun SpineActor.setPaused(value: Boolean) {
    paused = value
}

/** The actor is done with its part of the scene: its activity ends. */
internal fun ArenaActor.finish() = finishActivity()

internal fun SpineActor.attachActorToBone(actor: SpineActor, boneName: String, slotName: String, offsetX: Float, offsetY: Float) =
    attachActor(actor, slotName, boneName, offsetX, offsetY)

/** The load of a prop, for a command that waits for it (a finished task when it is loaded already). */
internal fun SpineActor.createCommandTarget(): Task = createLoadTask() ?: Task().apply {
    start()
    done()
}

/** Plays [name] on track 0 now. */
internal fun SpineActor.startAnimation(name: String, loop: Boolean) {
    setAnimation(0, name, loop)
}

/** The prop setup names (MeatItem, UfoBoneItem). */
internal fun SpineActor.setSkeletonDir(value: String) {
    assetName = value
}

internal fun SpineActor.setAtlasDir(value: String) = setTexturePath(value)

internal fun SpineActor.setSkeletonFiles(value: Array<String>) {
    skinNames = value
}

internal fun SpineActor.setDefaultAnimation(value: String) = setIdleAnimation(value)

internal var CommandGo.isFinishOnly: Boolean
    get() = finishOnly
    set(value) {
        finishOnly = value
    }

internal fun CommandGo.Companion.createStepCommand(stepCount: Int): CommandGo = CommandGo.create(stepCount)

internal val ArenaActorState.displayContainer: DisplayContainer
    get() = container

internal fun CommandProcessor.insert(index: Int, commands: List<ArenaCommand>) = insertAll(index, commands)

/** The context's season (`environment.seasonId`, `getSeason()`). */
internal val LandscapeContext.environment: LandscapeContext
    get() = this

internal fun LandscapeContext.getSeason(): String = seasonId

internal fun LandscapeContext.isMirrored(): Boolean = isFlipped()

/** The script a command runs in. */
internal fun ArenaCommand.getOwner(): ScriptArenaActor = script

internal val VillageArena.actorContainer: DisplayContainer
    get() = container

internal val VillageArena.giftController: GiftRegistry
    get() = giftRegistry

/** The landscape's sounds, looked up by path (the arena's sound manager). */
internal fun VillageLandscape.getSoundLibrary(): VillageArena = arena

/** The next stop on the way to [from] (null: go straight there). */
internal fun WalkTargetFactory.next(from: yo.lib.mp.gl.landscape.arena.ArenaObstacle) = createTarget(from)

/** The dog's part of the grandpa-and-dog interaction. */
@Suppress("FunctionName")
internal fun InteractionDogScript.DogTarget() = DogPart()

/** The UFO heads for an activity (it enters it when the abduction starts). */
internal fun UfoActor.startActivity(activityId: String) {
    if (goingActivity != activityId && activity != activityId) goingActivity = activityId
}

/** A script that waits until the UFO is free (idle, or between flights). */
internal fun UfoActor.createActionScript(): ScriptRunnable = UfoFreeWait(this)

internal class UfoFreeWait(private val ufo: UfoActor) : ScriptRunnable() {
    override fun doStart() {
        if (ufo.getIdleCondition()()) finish()
    }

    override fun onTick(dt: Long) {
        if (isRunning && ufo.getIdleCondition()()) finish()
    }
}

/** The renderer of the landscape an actor context belongs to. */
internal val yo.lib.mp.gl.landscape.core.ActorContext.renderer
    get() = landscape.renderer

/** The villagers' bench offsets (the dog lies this far from them). */
internal fun yo.nativeland.village.controllers.ActorOffsetController.Companion.offsets() =
    yo.nativeland.village.controllers.ActorOffsetController.offsets
