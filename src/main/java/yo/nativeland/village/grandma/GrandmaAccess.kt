package yo.nativeland.village.grandma

import rs.lib.mp.spine.SpineTrackEntry
import yo.lib.mp.gl.landscape.actor.LandscapeActor
import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.lib.mp.gl.landscape.arena.ArenaObstacle
import yo.lib.mp.gl.landscape.arena.ArenaTrackPlayer
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.lib.mp.gl.landscape.arena.command.CommandProcessor
import yo.lib.mp.gl.landscape.arena.walk.WalkSet
import yo.lib.mp.gl.landscape.context.LandscapeContext
import yo.lib.mp.gl.landscape.context.LandscapeWeather
import yo.lib.mp.gl.landscape.context.WorldSide
import yo.lib.mp.gl.landscape.parts.skeleton.SpineActor
import yo.lib.mp.gl.landscape.parts.skeleton.TrackEntryOptions
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.nativeland.village.DoorScene
import yo.nativeland.village.VillageArena
import yo.nativeland.village.animal.Animal
import yo.nativeland.village.cow.Cow
import yo.nativeland.village.cow.CowWander
import yo.nativeland.village.human.HumanAction
import yo.nativeland.village.human.HumanActor
import yo.nativeland.village.interactions.BaseInteraction
import yo.nativeland.village.interactions.CatPlayInteraction
import yo.nativeland.village.map.VillageLevel
import yo.nativeland.village.map.VillageMap

/*
 * Java-style and older names that grandma's scripts call, each the member it stands for
 * (a Kotlin property has no getX()/setX() for Kotlin callers; a member of that name would clash
 * with the property's own accessor on the JVM).
 */

internal fun SpineActor.setWalkSpeed(value: Float) { walkSpeed = value }
internal fun SpineActor.getUnitScale(): Float = landscape.actorContext.unitScale()
internal fun SpineActor.setWalkSettings(value: WalkSet) { defaultWalkSet = value }
internal fun SpineActor.setRunSettings(value: WalkSet) { runWalkSet = value }
/** Joins the activity another actor started: it becomes this actor's going activity, if allowed. */
internal fun SpineActor.joinActivity(activityId: String): Boolean {
    goingActivity = activityId
    return tryEnterActivity(activityId)
}
internal fun LandscapeActor.getScript() = script
internal fun LandscapeActor.cancelScript() { script?.cancel() }
internal fun ArenaActor.isBusy(): Boolean = isBusy
internal val ArenaActor.landscapeInfo: LandscapeInfo get() = landscape.info

/** The light of the scene as an actor's shadow slot takes it: the ambient colour. */
internal class LightModel(private val context: LandscapeContext) {
    fun getShadowColor(): Int = context.ambientColor
}

internal fun SpineActor.getLightModel(): LightModel = LightModel(landscape.context)

/** The region of the location (the world side picks grandma's regional skin). */
internal fun HumanActor.getWorldSide(): WorldSide = landscape.context.getCulture()
internal fun LandscapeContext.getLocationInfo(): LandscapeContext = this
internal fun LandscapeContext.getWorldSide(): WorldSide = getCulture()

/** Warm (20 degrees and more) and rainy weather, as grandma's skin choice reads them. */
internal fun LandscapeWeather.isSwimmingWeather(): Boolean = temperature >= 20f
internal fun LandscapeWeather.isRaining(): Boolean = precipitation == "rain"

/** A script made for the call starts fresh: there is nothing to undo before it runs. */
internal fun ScriptArenaActor.prepare() {}
internal fun ScriptArenaActor.getState(): CommandProcessor = commandProcessor
internal fun CommandProcessor.getCommandType() = currentCommandType
internal fun ScriptArenaActor.getTrackEntries(): MutableList<Pair<SpineTrackEntry, SpineTrackEntry>> = trackEntries

/** The time scale the action's tracks play at: the actor's playback speed. */
internal fun HumanAction.getTrackOptions(): Float = arenaActor.playbackSpeed
internal fun ArenaTrackPlayer.setTrackAnimation(track: Int, name: String, loop: Boolean): SpineTrackEntry? =
    play(track, TrackEntryOptions(name, loop))
internal fun DoorScene.setAnimation(name: String, timeScale: Float, queue: Boolean) = playAnimation(name, timeScale, queue)

internal fun VillageArena.getCow(): Cow = cow
internal val VillageArena.giftManager get() = giftRegistry

/**
 * The farm as grandma's milking reads it: the milking spot is the backyard, where the cow comes
 * in (its entrance path is the backyard level) and stands at the level's depth.
 */
internal class Farm(private val arena: VillageArena) {
    fun getMilkingSpot(): MilkingSpot = MilkingSpot(arena.getVillageMap().levelOf(VillageLevel.Spot.BACKYARD))
}

internal class MilkingSpot(private val level: VillageLevel) {
    fun getEntrancePath(): VillageLevel.Spot = level.spot
    fun getZ(): Float = level.z
}

internal fun VillageArena.getFarm(): Farm = Farm(this)

/** The village's levels by their role: milking happens in the backyard. */
internal class FarmLevels {
    val milkingSpot: VillageLevel.Spot get() = VillageLevel.Spot.BACKYARD
}

internal val VillageMap.level: FarmLevels get() = FarmLevels()

/** Puts the animal on the level [spot] at its depth (the cow's walk into the milking spot). */
internal fun Animal.enterPath(spot: VillageLevel.Spot) = switchLevel(spot)

/** Where the animal's level begins on the side it comes in from (the edge behind it). */
internal fun Animal.getPathX(): Float = findEdgeX(if (direction == 2) 1 else 2)

/** Turns the animal's skeleton to its direction now. */
internal fun Animal.applyDirection() = updateDirection()

/** The level spot the animal is on. */
internal val Animal.spot: VillageLevel.Spot? get() = levelId as? VillageLevel.Spot

/** Holds the animal for [key] unless another key holds it. */
internal fun Animal.tryReserve(key: String): Boolean {
    if (!isFreeFor(key)) return false
    reserve(key)
    return true
}

/** The cow's walk to the milking spot: there is one milking place, so [index] (0) only names it. */
internal fun CowWander.setTargetIndex(index: Int) {}
internal fun CowWander.setDelay(ms: Long) = addWait(ms)

/** The key both partners of an interaction are reserved for. */
internal val BaseInteraction.meetingPoint: String get() = getKey()

/** Grandma's part of the cat play: the run to the tree. */
internal fun CatPlayInteraction.PlayScript(): ArenaObstacle = GrandmaPart()

/** An obstacle may be visited until it is cancelled. */
internal fun ArenaObstacle.isAvailable(): Boolean = !isCancelled


internal fun ArenaActor.isSpawned(): Boolean = isSpawned

/** The script stops at its next step. */
internal fun ScriptArenaActor.enqueueEnd() = add(yo.lib.mp.gl.landscape.arena.EndCommand())

/** The region of the landscape's location (the greeting voice depends on it). */
internal val LandscapeContext.region: yo.lib.mp.gl.landscape.context.Region get() = getCulture()

/** Plays [path] after [delayMs] milliseconds of clock time. */
internal fun yo.lib.mp.gl.landscape.arena.ArenaActorState.playSoundDelayed(delayMs: Int, path: String) {
    val task = rs.core.task.DelayTask(delayMs.toLong())
    task.setOnFinishCallbackFun { if (!task.isCancelled) playSound(path) }
    task.start()
}

/** The human's own after-load step (phone slots for the gift scene). */
internal fun ArenaActor.onAfterLoad() {
    (this as? HumanActor)?.onAfterLoad()
}

// --- the milk bowl serve --------------------------------------------------------------------------
internal fun VillageArena.milkBowl(): yo.nativeland.village.MilkBowl = milkBowl

/** The door scene plays grandma's part of the house scenes with her ("partner"). */
internal fun VillageArena.partner(): DoorScene = doorScene
internal fun DoorScene.worldX(): Float = actor.worldX
internal fun DoorScene.play(name: String, timeScale: Float, queue: Boolean = false) = playAnimation(name, timeScale, queue)
internal fun ArenaTrackPlayer.setAnimation(track: Int, name: String, loop: Boolean, add: Boolean): SpineTrackEntry? =
    play(track, TrackEntryOptions(name, loop, add))
internal fun HumanActor.skeleton(): rs.lib.mp.spine.SpineObject = spineObject
internal fun SpineActor.currentTrackEntry(): SpineTrackEntry = primaryTrack

// --- the bench -------------------------------------------------------------------------------------
/** The actor a script drives (the sender of an event is known by its owner). */
internal val ScriptArenaActor.owner: ArenaActor get() = arenaActor

/** Where the actors stand: an actor's world (x, z). */
internal class ActorLocations {
    fun positionOf(actor: rs.lib.mp.gl.actor.Actor): rs.lib.mp.math.Vector2 = rs.lib.mp.math.Vector2(actor.worldX, actor.worldZ)
}

internal fun VillageArena.locations(): ActorLocations = ActorLocations()
internal fun VillageArena.grandpa(): yo.nativeland.village.grandpa.Grandpa = grandpa

/** Set-up of a scene's obstacle: the navigation node it names, its place, facing and lock. */
internal fun ArenaObstacle.setSpotId(node: Int) { step = node }
internal fun ArenaObstacle.setPosition(value: rs.lib.mp.math.Vector2) {
    x = value.x
    z = value.y
}
/** Obstacles have no extent; the radius is the distance the actor keeps, not stored. */
internal fun ArenaObstacle.setRadius(value: Float) {}
internal fun ArenaObstacle.setDirection(value: Int) { direction = value }
internal fun ArenaObstacle.setLocked(value: Boolean) { isBlocking = value }

internal fun yo.lib.mp.gl.landscape.arena.Interaction.cancel() = finish()
internal val LandscapeActor.currentScript get() = script
internal fun yo.nativeland.village.dog.DogInteraction.getHuman() = human
internal fun SpineActor.currentAnimations(): Array<String> = animNames
internal fun ScriptArenaActor.ApproachData.target(): SpineActor? = cachedActor
internal fun ArenaTrackPlayer.setAnimation(track: Int, name: String, loop: Boolean): SpineTrackEntry? =
    play(track, TrackEntryOptions(name, loop))

/** The command's own time goes with the script's clock; nothing to keep. */
internal fun yo.lib.mp.gl.landscape.arena.command.ArenaCommand.updateTime(dt: Float) {}

/** Finishes the command once the animation on [track] has ended (or the track is empty). */
internal fun yo.lib.mp.gl.landscape.arena.command.ArenaCommand.updateTrack(track: Int, dt: Float) {
    val entry = script.arenaActor.trackEntries[track]
    if (entry == null || entry.isComplete) finish()
}

// --- the bucket and grandma's set-up -------------------------------------------------------------
/** The actor whose folder the prop loads from: the owner's folder (the asset directory). */
internal fun SpineActor.setOwnerName(owner: String) { assetName = owner }
internal fun SpineActor.setFolder(folder: String) { assetName = folder }
internal fun SpineActor.setSkeletonFiles(files: Array<String>) { skinNames = files }
internal val ArenaActor.arena: yo.lib.mp.gl.landscape.arena.ArenaActorState get() = actorState
internal fun SpineActor.setSkin(value: String?) { skin = value }
