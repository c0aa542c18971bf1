package yo.nativeland.village.cat

import rs.core.event.ObservableValue
import rs.lib.mp.math.Vector2
import rs.lib.mp.script.ScriptRunnable
import rs.lib.mp.sound.Sound
import rs.lib.mp.spine.SpineObject
import rs.lib.mp.spine.SpineTrackEntry
import yo.lib.mp.gl.landscape.actor.LandscapeActor
import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.lib.mp.gl.landscape.arena.ArenaLevel
import yo.lib.mp.gl.landscape.arena.ArenaObstacle
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.lib.mp.gl.landscape.arena.command.ActionCommand
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand
import yo.lib.mp.gl.landscape.arena.command.CallbackCommand
import yo.lib.mp.gl.landscape.arena.command.CommandProcessor
import yo.lib.mp.gl.landscape.arena.walk.WalkSet
import yo.lib.mp.gl.landscape.arena.walk.WalkTransition
import yo.lib.mp.gl.landscape.context.Culture
import yo.lib.mp.gl.landscape.context.LandscapeContext
import yo.lib.mp.gl.landscape.core.Landscape
import yo.lib.mp.gl.landscape.parts.skeleton.SpineActor
import yo.nativeland.village.MilkBowl
import yo.nativeland.village.VillageArena
import yo.nativeland.village.animal.Animal
import yo.nativeland.village.animal.AnimalPose
import yo.nativeland.village.animal.AnimalScript
import yo.nativeland.village.commands.CommandGo
import yo.nativeland.village.grandma.Grandma
import yo.nativeland.village.map.VillageLevel
import yo.nativeland.village.map.VillageMap
import yo.nativeland.village.tree.TreeActor
import yo.nativeland.village.tree.TreeLandscapePart
import yo.nativeland.village.ufo.Ufo

/*
 * The Java-style names the cat code calls for Kotlin properties and members of its bases (Kotlin
 * sees no setX()/getX() for a Kotlin property x, and a member of that name would clash with the
 * property's accessor). A member added later to the base takes over from these.
 */

// The actor's setup, as Cat and Fish call it.
internal fun SpineActor.setStrideLength(value: Float) {
    strideLength = value
}

internal fun SpineActor.setRunWalkSet(value: WalkSet) {
    runWalkSet = value
}

/** The gait transitions, keyed "from/to" (e.g. "run/walk"). */
internal fun SpineActor.setTurnMap(value: Map<Pair<String, String>, WalkTransition>) {
    turnMap = value.mapKeys { "${it.key.first}/${it.key.second}" }
}

internal fun SpineActor.setRunSpeed(value: Float) {
    runSpeed = value
}

internal fun SpineActor.getWalkSpeed(): Float = walkSpeed

internal fun SpineActor.getSpeedScale(): Float = speedScale

/** Whether the skeleton animates. */
internal fun SpineActor.setSpineEnabled(value: Boolean) {
    spineObject.isPlaying = value
}

internal val SpineActor.scaleFactor: Float
    get() = scale

internal fun LandscapeActor.getScript(): ScriptRunnable? = script

internal fun SpineActor.getWalkSet(): WalkSet = defaultWalkSet

/** Runs [callback] once the actor's skeleton is loaded. */
internal fun SpineActor.runWhenLoaded(callback: () -> Unit) {
    loadAsync { callback() }
}

internal fun SpineActor.setPaused(value: Boolean) {
    paused = value
}

internal fun SpineActor.setSkinVariant(value: String) = setSkin(value)

internal fun SpineActor.hasTurnAnimations(): Boolean = hasTurnAnimations

/** The skeleton's slot names (a one-name scratch array when the skeleton knows none, as the stand-in's does). */
internal fun SpineActor.getSlotNames(): Array<String> = slotNames.takeIf { it.isNotEmpty() } ?: arrayOf("")

internal fun SpineActor.setWalkType(value: String) {
    walkType = value
}

internal fun SpineActor.setSkinAnimation(name: String, loop: Boolean) {
    playAnimation(name, loop)
}

internal fun SpineActor.getBonePosition(name: String): Vector2 = getBoneLocalPosition(name)

internal fun SpineActor.getBoneGlobalPosition(name: String): Vector2 = getBoneWorldPosition(name)

/** The actor's place on the ground (x, z), once it is loaded. */
internal fun SpineActor.getWorldPositionOrNull(): Vector2? = if (isLoaded) Vector2(worldX, worldZ) else null

/** A bone of the skeleton, at its local position. */
internal class CatBone(val position: Vector2)

internal fun SpineActor.findBone(name: String): CatBone = CatBone(getBoneLocalPosition(name))

// Activities: setActivity requests one (goingActivity), which the actor then enters.
internal fun SpineActor.setActivity(id: String) {
    goingActivity = id
}

internal fun SpineActor.getActivity(): String? = activity

internal fun SpineActor.getRequestedActivity(): String? = goingActivity

internal fun SpineActor.clearActivity() = finishActivity()

internal fun ArenaActor.isBusy(): Boolean = isBusy

/** Holds once the actor is loaded (its load is started here) and runs no script. */
internal fun ArenaActor.getIdleCondition(): () -> Boolean {
    if (!isLoaded) loadAsync()
    return { isLoaded && isIdle }
}

internal fun ArenaActor.getTrackEntries(): Array<SpineTrackEntry?> = trackEntries

internal fun ArenaActor.setAnimationSpeed(value: Float) = setPlaybackSpeed(value)

/** NaN gives the default speed back. */
internal fun ArenaActor.setSpeedFactor(value: Float) = setPlaybackSpeed(if (value.isNaN()) 1f else value)

internal val ArenaActor.isTraceEnabled: Boolean
    get() = isDebug

internal fun rs.lib.mp.gl.actor.Actor.isDebugTarget(): Boolean = (this as? ArenaActor)?.isDebug == true

/** Placed in the arena: in its display tree and, for an animal, on a level. */
internal fun rs.lib.mp.gl.actor.Actor.isAttached(): Boolean {
    val actor = this as? ArenaActor ?: return false
    if (!actor.isInArena()) return false
    return actor !is Animal || actor.levelId != ArenaLevel.LevelId.getUndefined()
}

/** Stops what the actor runs. */
internal fun LandscapeActor.stopScripts() {
    script?.let { if (it.isRunning) it.cancel() }
}

/** Drops the commands of the actor's script (and stops its child script), so a new one starts alone. */
internal fun LandscapeActor.resetScripts() {
    (script as? ScriptArenaActor)?.abort()
}

internal fun LandscapeActor.getContext(): LandscapeContext = context

// The animal on its level.
/** Puts the animal on its level, just outside the view behind it, so it walks in. */
internal fun Animal.placeOnLevel() {
    refreshWalk()
    placeAtEdge()
}

/** Puts the animal on its level at a random x in the view. */
internal fun Animal.placeRandomly() {
    refreshWalk()
    val left = findEdgeX(1)
    val right = findEdgeX(2)
    worldX = left + kotlin.random.Random.nextFloat() * (right - left)
}

/** Puts the animal back on the ground of its level. */
internal fun Animal.applyLand() = refreshWalk()

// Scripts.
internal fun ScriptArenaActor.runAnimation(name: String) = addPlay(name)

internal fun ScriptRunnable.complete() = finish()

internal fun ScriptRunnable.isAborted(): Boolean = isInterrupted

internal fun ScriptArenaActor.setDebug(value: Boolean) {
    debug = value
}

internal fun ScriptArenaActor.isVerbose(): Boolean = debug

internal val ScriptArenaActor.isDebug: Boolean
    get() = debug

internal fun ScriptArenaActor.getView(): ArenaActor = arenaActor

internal fun ScriptArenaActor.getSkeleton(): SpineObject = spineObject

internal val ScriptArenaActor.spineState
    get() = spineObject.state

internal val ScriptArenaActor.context: LandscapeContext
    get() = arenaActor.context

internal val ScriptArenaActor.landscape: Landscape
    get() = arenaActor.landscape

/** Runs [script] next, as a child script of this one. */
internal fun ScriptArenaActor.runChildScript(script: ScriptRunnable) = add(script)

/** The animation requests of a scene script go to its track player. */
internal val ScriptArenaActor.animationController
    get() = arenaTrackPlayer

internal fun yo.lib.mp.gl.landscape.arena.ArenaTrackPlayer.setAnimation(
    track: Int,
    request: yo.lib.mp.gl.landscape.parts.skeleton.AnimationRequest,
) = play(track, yo.lib.mp.gl.landscape.parts.skeleton.TrackEntryOptions(request.animationName, false))

/** Plays sounds for a script: the arena's sounds play themselves. */
internal object CatSoundController {
    fun playSound(sound: Sound) = sound.play()
}

internal fun ScriptArenaActor.getSoundController(): CatSoundController = CatSoundController

internal fun AnimalScript.getLandscape(): VillageArena = villageArena

internal fun AnimalScript.attachActor() = animal.addToArena()

/** The map items of the roof scene: the map's levels; item 34 (the bench) is past them and stands for the bench level. */
internal class CatZones(private val map: VillageMap) {
    fun getItem(index: Int): VillageLevel = if (index in map.levels.indices) map.getItem(index) else map.benchLevel
}

internal fun AnimalScript.zoneParams(): CatZones = CatZones(villageArena.getVillageMap())

internal fun ActionCommand.setInertiaMode(value: SpineActor.InertiaMode) {
    inertiaMode = value
}

// Commands.
internal fun ArenaCommand.getScript2(): ScriptArenaActor = script

internal fun ArenaCommand.getName(): String = name2

/** The target the command's actor is after: the actor itself, shown as it climbs up. */
internal val ArenaCommand.target: ArenaActor
    get() = script.arenaActor

/** Runs [callback] right after this command, before the commands already queued. */
internal fun ArenaCommand.enqueueCallbackLater(callback: () -> Unit) {
    script.commandProcessor.insertAll(0, listOf(CallbackCommand { callback() }))
}

/** Finishes the command once track [track] has completed its entry, after calling [onComplete]. */
@Suppress("UNUSED_PARAMETER")
internal fun ArenaCommand.updateTrack(track: Int, dt: Float, onComplete: () -> Unit) {
    val entry = script.arenaActor.animTracks[track]
    if (entry == null || entry.isComplete()) {
        onComplete()
        finish()
    }
}

internal fun CommandProcessor.insertCommands(index: Int, commands: List<ArenaCommand>) = insertAll(index, commands)

internal fun CommandProcessor.getCommands(): List<ArenaCommand> = pendingCommands.toList()

internal fun CommandProcessor.removeAll(predicate: (ArenaCommand) -> Boolean) = pendingCommands.removeAll(predicate)

/** CommandProcessor keeps no blocked state: nothing to set. */
@Suppress("UNUSED_PARAMETER")
internal fun CommandProcessor.setBlocked(value: Boolean) {
}

/** CommandProcessor keeps no interruptible state: nothing to set. */
@Suppress("UNUSED_PARAMETER")
internal fun CommandProcessor.setInterruptible(value: Boolean) {
}

internal fun CommandGo.setFinishOnly(value: Boolean) {
    finishOnly = value
}

// Targets.
internal fun ArenaObstacle.setX(value: Float) {
    x = value
}

/** Only level targets can turn invalid. */
internal fun ArenaObstacle.isValid(): Boolean = (this as? yo.nativeland.village.animal.LevelAnimalTarget)?.isValid() ?: true

// The village.
internal fun VillageArena.getUfo(): Ufo = ufo

internal fun VillageArena.getGrandma(): Grandma = grandma

internal fun VillageArena.getCatMemory(): CatMemory = cat.memory

/** The UFO may come for [actor] while the actor is out in the view and the UFO has nothing to do. */
internal fun VillageArena.isUfoAllowedFor(actor: ArenaActor): Boolean = actor.isVisible && actor.isInArena() && !ufo.isBusy()

internal fun VillageArena.getRoot() = container

internal val VillageArena.treeActor: TreeActor
    get() = tree.tree

internal val TreeLandscapePart.skeleton: TreeActor
    get() = tree

internal fun VillageArena.getActivityRegistry(): yo.lib.mp.gl.landscape.arena.AnimationProvider = animationProvider

/** The levels the cat is put on by the roof scene, by name. */
internal class CatLevelPoints(private val map: VillageMap) {
    fun getBackyard(): VillageLevel = map.backyardLevel

    fun getBench(): VillageLevel = map.benchLevel
}

internal fun VillageArena.getLevelPoints(): CatLevelPoints = CatLevelPoints(getVillageMap())

internal fun VillageLevel.getZ(): Float = z

/** Where the cat comes into the village. */
internal class CatLayout {
    fun getStartSpot(): VillageLevel.Spot = VillageLevel.Spot.BACKYARD
}

internal fun VillageMap.getLayout(): CatLayout = CatLayout()

/** The outline of a map item: the village map knows its items as levels, so an item stands at its level's x = 0, at the level's depth. */
internal class ItemShape(private val coords: FloatArray) {
    fun getCoords(): FloatArray = coords
}

internal fun VillageLevel.getShape(): ItemShape = ItemShape(floatArrayOf(0f, baseY))

internal fun MilkBowl.isTaken(): Boolean = isInUse()

internal var MilkBowl.isPaused: Boolean
    get() = isPaused()
    set(value) = setPaused(value)

internal var MilkBowl.fillLevel: Float
    get() = fillValue
    set(value) = setFillLevel(value)

// The landscape.
internal fun LandscapeContext.getLocaleInfo(): LandscapeContext = this

internal fun LandscapeContext.getCountry(): Culture = getCulture()

internal val LandscapeContext.environment: LandscapeContext
    get() = this

/** The season as the targets read it: season.getId(). */
internal class CatSeason(private val id: String) {
    fun getId(): String = id
}

internal val LandscapeContext.season: CatSeason
    get() = CatSeason(seasonId)

/** The landscape's scene tree: the landscape itself in the stand-in engine. */
internal val Landscape.sceneTree: Landscape
    get() = this

/** The stand-in landscape context is always in a valid state. */
internal fun LandscapeContext.check() {
}

internal fun <T> ObservableValue<T>.setValue(v: T) {
    value = v
}

internal fun Vector2.subtract(v: Vector2): Vector2 = sub(v)

internal fun CatChill.setAutoLie(value: Boolean) {
    autoLie = value
}

/** The stand-in animation state never breaks. */
internal val rs.lib.mp.spine.SpineAnimationState.isValid: Boolean
    get() = true

internal fun ScriptArenaActor.runCommand(cmd: ArenaCommand) = add(cmd)
