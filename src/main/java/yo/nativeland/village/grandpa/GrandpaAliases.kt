package yo.nativeland.village.grandpa

import rs.lib.mp.geom.NavGraph
import rs.lib.mp.math.Vector2
import rs.lib.mp.script.ScriptRunnable
import rs.lib.mp.sound.Sound
import rs.lib.mp.spine.SpineObject
import rs.lib.mp.spine.SpineTrackEntry
import yo.lib.mp.gl.landscape.arena.AnimationProvider
import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.lib.mp.gl.landscape.arena.ArenaActorState
import yo.lib.mp.gl.landscape.arena.ArenaLevel
import yo.lib.mp.gl.landscape.arena.ArenaObstacle
import yo.lib.mp.gl.landscape.arena.walk.WalkSet
import yo.lib.mp.gl.landscape.context.LandscapeMoment
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand
import yo.lib.mp.gl.landscape.context.LandscapeWeather
import yo.lib.mp.gl.landscape.arena.ArenaTrackPlayer
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.lib.mp.gl.landscape.arena.command.ActionCommand
import yo.lib.mp.gl.landscape.parts.skeleton.SpineActor
import yo.lib.mp.gl.landscape.parts.skeleton.TrackEntryOptions
import yo.nativeland.village.VillageArena
import yo.nativeland.village.VillageCommands
import yo.nativeland.village.grandma.Grandma
import yo.nativeland.village.human.HumanAction
import yo.nativeland.village.human.HumanActor
import yo.nativeland.village.map.VillageLevel

// The names grandpa's scenes call the track player and the village's director scenes by; each
// is the member it calls.

fun ArenaTrackPlayer.addAnimation(track: Int, name: String, loop: Boolean, enqueue: Boolean): SpineTrackEntry = play(track, TrackEntryOptions(name, loop, enqueue))

/** The village's scenes with two or more actors (VillageCommands). */
val VillageArena.director: VillageCommands get() = commands

/** Whether [actor] shows in the village. */
fun VillageArena.isVisible(actor: SpineActor): Boolean = actor.isVisible

fun SpineTrackEntry.runOnComplete(callback: () -> Unit) = setListener { _, type, _, _ -> if (type == 3) callback() }
fun SpineActor.setRotation(degrees: Int) = setRotation(degrees.toFloat())
fun HumanActor.getViewportSideWorldX(side: Int): Float = villageArena.getEdge(side, worldZ)
fun HumanActor.getSideWorldX(side: Int): Float = villageArena.getEdge(side, worldZ)

/** The arena's edge on [side] (1 left, 2 right) at the actor's depth. */
fun ArenaActor.sideX(side: Int): Float = actorState.getEdge(side, worldZ)

/** Past either edge of the arena at its depth. */
val ArenaActor.isOutside: Boolean
    get() = worldX < actorState.getEdge(1, worldZ) || worldX > actorState.getEdge(2, worldZ)

/** Puts a villager on the level [id] (a VillageLevel.Spot; any other id, as DEFAULT, keeps him). */
fun ArenaActor.setLocation(id: ArenaLevel.LevelId) {
    if (this is HumanActor && id is VillageLevel.Spot) levelId = id
}

val LandscapeWeather.isRaining: Boolean get() = precipitation == "rain"

/** The scene a command runs in, as grandpa's commands read it. */
val ArenaCommand.scriptActor: GrandpaBaseScene get() = script as GrandpaBaseScene

fun ArenaTrackPlayer.clear() = stopTrack(0)
fun ScriptArenaActor.addCommand(script: ScriptRunnable) = add(script)
fun ScriptArenaActor.setInitialDirection(direction: Int) { if (hasActor()) setActorDirection(direction) }
fun AnimationProvider.remove(listener: AnimationProvider.Listener) = unsubscribeAll(listener)

/** A route from a navigation node: its vertices, x and z in turn. */
class NodePath(val vertexList: FloatArray) {
    fun build(): NodePath = this
}

fun NavGraph.createPath(node: Int): NodePath = getNode(node).position.let { NodePath(floatArrayOf(it.x, it.y)) }

/** The sun as the scenes read it: its elevation in degrees, from the local hour. */
class SunPosition(val elevation: Float)
class Sun(val position: SunPosition)

fun LandscapeMoment.getSun(): Sun =
    Sun(SunPosition((60.0 * kotlin.math.sin(Math.PI * (localHour - 6) / 12.0)).toFloat()))

/** The sky as the scenes read it. */
class SkyState(private val weather: LandscapeWeather) {
    fun isOvercast(): Boolean = !weather.isFine()
}

val LandscapeWeather.sky: SkyState get() = SkyState(this)

/**
 * An obstacle of a scene, with the set-up calls and script hooks the scenes give their obstacles:
 * it stands at navigation node [nodeIndex] moved by its offset ([setPosition], [setOffset]...), and
 * its script is what [getScript] / [getScript2] / [getOwnerScript] give.
 */
open class SceneObstacle(private val nav: () -> NavGraph) : ArenaObstacle() {
    var nodeIndex = -1
    var nodeOffset = Vector2(0f)

    fun setPosition(value: Vector2) { nodeOffset = Vector2(value); place() }
    fun setOffset(value: Float) { nodeOffset = Vector2(value, nodeOffset.y); place() }
    fun setOffsetY(value: Float) { nodeOffset = Vector2(nodeOffset.x, value); place() }
    fun setPointIndex(value: Int) { nodeIndex = value; place() }
    fun setSpotIndex(value: Int) = setPointIndex(value)
    fun setTrack(value: Int) = setPointIndex(value)
    fun setPositionX(value: Float) = setOffsetX(value)
    fun setSide(value: Int) {}
    fun setOrientation(value: Int) {}
    fun setEnabled(value: Boolean) {}
    fun setActive(value: Boolean) {}
    fun setWidth(value: Float) {}
    fun setZOffset(value: Float) {}
    fun setLayer(value: Int) {}
    fun setStatic(value: Boolean) { isBlocking = value }

    internal fun place() {
        if (nodeIndex < 0) return
        val p = nav().getNode(nodeIndex).position
        x = p.x + nodeOffset.x
        z = p.y + nodeOffset.y
    }

    override fun getScript(): ScriptRunnable? = null
    open fun getScript2(): ScriptRunnable? = getScript()
    open fun getOwnerScript(): ScriptRunnable? = getScript2()
    override fun createScript(): ScriptRunnable? = getOwnerScript()
}

/** The node offset's x (a member would clash with ArenaObstacle.offsetX's setter). */
fun SceneObstacle.setOffsetX(value: Float) { nodeOffset = Vector2(value, nodeOffset.y); place() }
fun SceneObstacle.setSize(value: Int) { size = value }

fun yo.nativeland.village.commands.CommandGo.setActive(value: Boolean) {}

var rs.lib.mp.gl.actor.Actor.pseudoZ: Float
    get() = (this as? yo.lib.mp.gl.landscape.actor.LandscapeActor)?.pseudoZ ?: Float.NaN
    set(value) { (this as? yo.lib.mp.gl.landscape.actor.LandscapeActor)?.setPseudoZ(value) }
fun LandscapeWeather.isSwimmingWeather(): Boolean = temperature >= 20f
fun ActionCommand.setVelocity(v: rs.lib.mp.math.Vector3) { script.arenaActor.vx = v.x }
fun ActionCommand.approachVelocity(target: Vector2, rate: Float, dt: Float) {
    val actor = script.arenaActor
    actor.vx += (target.x - actor.vx) * minOf(1f, rate * dt)
}

/** The actor's motion as a matrix (x, y, z velocity); written values are not read back. */
val ActionCommand.matrix: rs.lib.mp.math.Vector3 get() = rs.lib.mp.math.Vector3(script.arenaActor.vx, 0f, 0f)
val HumanActor.fastRunProfile: WalkSet
    get() = WalkSet().apply { setAnimationName("run"); setSpeed(runWalkSet.speed * runSpeedFactor) }
fun yo.nativeland.village.DoorScene.queueAnimation(name: String, timeScale: Float, loop: Boolean) = playAnimation(name, timeScale, true)
val yo.nativeland.village.WellPart.spine: SpineActor get() = actor
fun SpineObject.getPosition(): rs.lib.mp.math.Vector3 = rs.lib.mp.math.Vector3(0f)

/** The level scenes take place on by default: the road. */
val yo.nativeland.village.map.VillageMap.mainSpot: GrandpaBaseScene.MainSpot get() = GrandpaBaseScene.MainSpot(VillageLevel.Spot.ROAD)
fun VillageArena.loadSound(path: String): Sound = soundManager.getSound(path).also { it.load() }

/**
 * What a scene asks of a play command before it runs: told the track entry when it starts
 * ([onEntry]), told each keyframe event ([onSoundEvent]), or playing a sound at
 * each "snd" event ([sound]). GrandpaBaseScene's track player applies them when the command
 * plays.
 */
class PlayHooks {
    var onEntry: ((SpineTrackEntry) -> Unit)? = null
    var onEvent: ((String) -> Unit)? = null
    var sound: Sound? = null
    var timeScale = Float.NaN
}

internal val playHooks = java.util.WeakHashMap<ArenaCommand, PlayHooks>()

private fun ArenaCommand.hooks(): PlayHooks = playHooks.getOrPut(this) { PlayHooks() }

fun yo.lib.mp.gl.landscape.arena.command.PlayBlendedCommand.onEntry(callback: (SpineTrackEntry) -> Unit) { hooks().onEntry = callback }
fun yo.lib.mp.gl.landscape.arena.command.PlayBlendedCommand.onSoundEvent(callback: (String) -> Unit) { hooks().onEvent = callback }

// --- more set-up and state calls of the scenes ------------------------------------------------------
fun ActionCommand.getVelocity(): rs.lib.mp.math.Vector3 = rs.lib.mp.math.Vector3(script.arenaActor.vx, 0f, 0f)
fun ArenaTrackPlayer.setTrack(track: Int, options: TrackEntryOptions): SpineTrackEntry = play(track, options)
fun yo.nativeland.village.commands.DelayCommand.setPosition(value: Vector2) { offset = Vector2(value) }
fun yo.nativeland.village.commands.DelayCommand.setTarget(value: Vector2) { offset = Vector2(value) }
fun yo.lib.mp.gl.landscape.core.ActorContext.getPosition(actor: rs.lib.mp.gl.actor.Actor): Float = actor.worldX

/** The mower and other skin attachments: shown in the slot named [name] (the other values are the attachment's pose). */
fun SpineActor.addAttachment(slot: Int, bone: Int, name: String, skin: String?, a: Float, b: Float, offset: Vector2, offset2: Vector2, c: Float, angle: Float) =
    spineObject.setAttachment(name, name)
fun SpineActor.removeAttachment(name: String) = spineObject.setAttachment(name, "")
fun SpineActor.setFlippedDistance(value: Float) {}
fun SpineObject.setAnimation(name: String): SpineTrackEntry = setAnimation(0, name, false)
fun yo.lib.mp.gl.landscape.actor.LandscapeActor.getScript(): ScriptRunnable? = script
fun VillageArena.getSnowmanPart(): yo.nativeland.village.snowman.SnowmanPart = snowmanPart
fun yo.nativeland.village.snowman.SnowmanPart.getSnowman(): yo.nativeland.village.snowman.SnowmanActor = actor


// --- get-forms of the scene's own properties, as extensions (a member would clash on the JVM) ---
fun GrandpaBaseScene.getWorldPosition(): Vector2 = Vector2(arenaActor.worldX, arenaActor.worldZ)
fun GrandpaBaseScene.getActorControl(): ActorControl = ActorControl(this)

/** Grandpa's motion as the scenes set it: inertia and velocity (x, y, z; written values are not read back). */
class ActorControl(private val scene: GrandpaBaseScene) {
    fun setInertiaMode(mode: SpineActor.InertiaMode) { scene.actionCommand.inertiaMode = mode }
    fun getVelocity(): VelocityView = VelocityView(floatArrayOf(scene.arenaActor.vx, 0f, 0f))
}

class VelocityView(private val components: FloatArray) {
    fun getComponents(): FloatArray = components
}

// --- the sled ride and the gift ---------------------------------------------------------------------
fun Grandma.getAnimationName(): String = animNames[0].ifEmpty { "sled_ride/push" }
fun ScriptRunnable.complete() = finish()
fun rs.lib.mp.pixi.Rectangle.set(r: rs.lib.mp.pixi.Rectangle) = copyFrom(r)

/**
 * Puts the villager on level [id], at the level's place (x 0 at its depth), so a ride set out from
 * there (the sled ride shifts him back by its run-up) starts inside the level's walk range.
 */
fun HumanActor.placeAt(id: VillageLevel.Spot) {
    levelId = id
    val level = villageArena.getVillageMap().levelOf(id)
    worldX = level.position.x
    worldZ = level.z
}


/**
 * The villager has reached the end of its level in the direction it faces (with no level set, the
 * level it stands on is the one nearest its depth).
 */
val HumanActor.isArrived: Boolean
    get() {
        val map = villageArena.getVillageMap()
        val level = map.findLevel(levelId) as? VillageLevel
            ?: map.levels.filterIsInstance<VillageLevel>().minByOrNull { kotlin.math.abs(it.z - worldZ) }
            ?: return false
        val limit = level.walkLimit(direction)
        return (limit - worldX) * directionSign <= 0f
    }


/** Where a looping walk starts within its cycle; the stand-in walk has no cycle, so it is kept only. */
var SpineActor.frameOffset: Float
    get() = 0f
    set(value) {}

var yo.lib.mp.gl.landscape.arena.command.PlayBlendedCommand.timeScale: Float
    get() = playHooks[this]?.timeScale ?: Float.NaN
    set(value) { hooks().timeScale = value }


// --- the mushroom walk ------------------------------------------------------------------------------
fun HumanActor.getAngleName(): String = yo.lib.mp.gl.landscape.arena.ArenaAngles.getAngleName(getAngle())
fun SpineActor.getSideWorldXAt(side: Int, z: Float): Float = (this as ArenaActor).actorState.getEdge(side, z)
fun ArenaActor.setMoveMode(mode: String) = selectMoveMode(mode)
fun HumanActor.setSkeletonSettings(settings: yo.lib.mp.gl.landscape.parts.skeleton.SkeletonSettings?) {
    walkPreset = settings?.let { yo.lib.mp.gl.landscape.parts.skeleton.SkeletonDefinition(it.name ?: "", it.walkSettings) }
}

/** Grandpa's walk set-up as the mushroom scene asks it: his walks have no vertical angles. */
class WalkConfigView {
    fun isVerticalAllowed(): Boolean = false
}

class WalkControllerView {
    fun getConfig(): WalkConfigView = WalkConfigView()
}

fun HumanActor.getWalkController(): WalkControllerView = WalkControllerView()
fun rs.core.thread.ThreadController.setTimeout(callback: () -> Unit, delayMs: Long) = post(callback)
fun yo.lib.mp.gl.landscape.core.LandscapeProjector.getNearZ(): Float = findZForScreenY(2 * horizonY.coerceAtLeast(1f))
fun yo.lib.mp.gl.landscape.core.LandscapeProjector.worldToScreenX(x: Float, z: Float): Float = projectX(x, z)
fun yo.lib.mp.gl.landscape.core.LandscapeProjector.screenToWorldX(screenX: Float, z: Float): Float = unprojectX(screenX, z)
fun VillageArena.getBounds(): GrandpaBaseScene.SceneBounds = GrandpaBaseScene.SceneBounds(this)
fun SpineActor.getMoveMode(): String = (this as ArenaActor).moveMode

/** A step that may be cut short by the next command; the stand-in walk keeps the flags only. */
fun yo.nativeland.village.commands.WalkCommand.setContinuous(value: Boolean) {}
fun yo.nativeland.village.commands.WalkCommand.setInterruptible(value: Boolean) {}

// --- winter fishing ----------------------------------------------------------------------------------
val rs.lib.mp.gl.actor.Actor.distanceMeters: Float get() = worldZ / 100f
fun yo.lib.mp.gl.landscape.arena.command.PlayBlendedCommand.trackEntry(): SpineTrackEntry? = entry

/** Waits for [track] to complete, then runs [onDone] and finishes the command. */
fun ArenaCommand.updateTrack(track: Int, dt: Float, onDone: () -> Unit) {
    val entry = script.arenaActor.trackEntries[track]
    if (entry == null || entry.isComplete) {
        onDone()
        finish()
    }
}

/** Shows the prop named [name] (a child of the arena's display) in grandpa's hand [slot]. */
fun HumanActor.addItem(slot: Int, bone: Int, name: String, skin: String?, a: Float, b: Float, offset: Vector2) {
    val item = villageArena.container.getChildByNameOrNull(name) as? SpineActor ?: return
    if (!hasAttachedActor(item)) attachActor(item, "hand_$slot", "hand_$slot", offset.x, offset.y)
}

/** Takes the prop named [name] out of grandpa's hand. */
fun HumanActor.removeItem(name: String) {
    val item = villageArena.container.getChildByNameOrNull(name) as? SpineActor ?: return
    if (hasAttachedActor(item)) detachActor(item)
}

// --- Grandpa's own set-up -----------------------------------------------------------------------------
/** The user options that change grandpa's look; the stand-in has no settings store, so none is on. */
class GrandpaOptions {
    val isNaked: Boolean get() = false
    val isFlowerOnly: Boolean get() = false
}

val yo.lib.mp.gl.landscape.context.LandscapeContext.options: GrandpaOptions get() = GrandpaOptions()
val yo.lib.mp.gl.landscape.core.ActorContext.tintColor: Int get() = context.tintColor.value
var HumanActor.backupWalkSet: WalkSet?
    get() = defaultWalkSet
    set(value) { if (value != null) defaultWalkSet = value }
fun Int.get(): Boolean = this != 0
val yo.lib.mp.gl.landscape.core.ActorContext.container: rs.lib.mp.pixi.DisplayContainer
    get() = (landscape as yo.nativeland.village.VillageLandscape).arena.container
val yo.lib.mp.gl.landscape.arena.command.CommandProcessor.type get() = currentCommandType
fun yo.nativeland.village.chicken.ChickenFlock.forEach(action: (yo.nativeland.village.chicken.ChickenScript) -> Unit) = forEachChicken(action)
fun yo.nativeland.village.DoorScene.getActor(): SpineActor? = actor
fun ArenaActor.getArenaTrackPlayer(): ArenaTrackPlayer = (script as ScriptArenaActor).arenaTrackPlayer
fun ArenaActor.getDensity(): Float = rs.core.RsSystem.platform.pixelDensity
fun ArenaActor.getTrackEntries(): MutableList<Pair<SpineTrackEntry, SpineTrackEntry>> = (script as ScriptArenaActor).trackEntries

/** Plays [path] after [delayMs] milliseconds of clock time. */
fun ArenaActorState.scheduleSound(delayMs: Long, path: String) {
    val task = rs.core.task.DelayTask(delayMs)
    task.setOnFinishCallbackFun { if (!task.isCancelled) soundManager.playSound(path) }
    task.start()
}

fun yo.nativeland.village.DoorScene.startAnimation(name: String, timeScale: Float, loop: Boolean) = playAnimation(name, timeScale, true)

// --- GrandpaKnitScene (a GrandmaBase scene): the members its lines use -------------------------------
fun HumanAction.stage(): VillageArena = actorState as VillageArena
fun ScriptArenaActor.runCommand(cmd: ArenaCommand) = addCommand(cmd)
fun ScriptArenaActor.runCommand(script: ScriptRunnable) = add(script)
/** Kept only: an obstacle here is always active. */
fun ArenaObstacle.setActive(value: Boolean) {}
/** The navigation node the obstacle stands at (its x is then an offset from the node). */
fun ArenaObstacle.setTrack(node: Int) { nodeId = node }
fun ArenaObstacle.setPositionX(value: Float) { x = value }
/** Kept only: the obstacles have no width. */
fun ArenaObstacle.setWidth(value: Float) {}
fun ArenaLevel.LevelId.LevelIdConstants.constants(): ArenaLevel.LevelId = getUndefined()
/** The context's season as grandpa's lines read it: its name, and the New Year holidays (December, January). */
class ContextSeason(private val moment: yo.lib.mp.gl.landscape.context.LandscapeMoment) {
    val name: String get() = moment.getSeasonId()
    fun isHoliday(): Boolean = moment.month == 11 || moment.month == 0
}
val yo.lib.mp.gl.landscape.context.LandscapeContext.season: ContextSeason get() = ContextSeason(moment)
// --- GrandpaWanderScript: visitor members under the names its lines use ------------------------------
/** A place is valid until it is cancelled. */
val ArenaObstacle.isValid: Boolean get() = !isCancelled
fun SpineActor.isVisible(): Boolean = isVisible
