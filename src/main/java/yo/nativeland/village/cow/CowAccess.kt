package yo.nativeland.village.cow

import rs.lib.mp.gl.actor.Actor
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.nativeland.village.VillageArena
import yo.nativeland.village.animal.AnimalScript
import yo.nativeland.village.map.VillageMap

/**
 * Java-style names the cow scripts call on Kotlin properties (Kotlin sees no getX() member for a
 * property x, and a member of that name would clash with the property's getter).
 */
internal fun ScriptArenaActor.getActor(): Actor = actor

internal fun AnimalScript.getVillageArena(): VillageArena = villageArena

internal fun AnimalScript.getVillageMap(): VillageMap = villageArena.getVillageMap()

internal fun VillageArena.getUfo() = ufo

internal fun VillageArena.getGrandma() = grandma

/** CowWander walks the cow itself: its walker is the cow. */
internal fun CowWander.getWalker(): Cow = getCow()

internal fun yo.nativeland.village.ufo.UfoActor.getSizeFactor(): Float = sizeFactor

internal fun yo.lib.mp.gl.landscape.arena.ArenaActor.isBusy(): Boolean = isBusy

/** The arena a script's actor lives in (DogActivity has no `arena` of its own). */
internal val ScriptArenaActor.arena: yo.lib.mp.gl.landscape.arena.ArenaActorState
    get() = actorState

/** The village arena, under the scripts' short name. */
internal val AnimalScript.village: VillageArena
    get() = villageArena

/** The arena's gift registry, under CowUnwrapGift's name. */
internal val VillageArena.giftController: yo.nativeland.village.moroz.GiftRegistry
    get() = giftRegistry

/** The arena's state machine is ready once the arena is attached to its landscape. */
internal fun yo.lib.mp.gl.landscape.arena.ArenaActorState.isReady(): Boolean = isAttached

internal fun ScriptArenaActor.getStateMachine() = stateMachine

internal fun ScriptArenaActor.getDefaultScale(): Float = defaultScale

/** The season id ("winter" ...) of the actor's landscape. */
internal fun ScriptArenaActor.getSeason(): String = arenaActor.landscapeContext.seasonId

/** The arena asked the script to end (it then walks off instead of idling). */
internal fun ScriptArenaActor.isExiting(): Boolean = isExitRequested()

internal fun VillageArena.getMoroz(): yo.nativeland.village.moroz.GiftRegistry = giftRegistry

/** Whether nothing else stands within the actor's width on its level. */
internal fun VillageArena.isRangeVacant(actor: yo.lib.mp.gl.landscape.arena.ArenaActor): Boolean {
    val half = actor.width / 2f
    return actor.path.isRangeVacant(rs.core.FloatRange(actor.worldX - half, actor.worldX + half))
}

/** The stage of the UFO's activity, a label as on the cow (CattleBase.setActivityState). */
internal fun yo.nativeland.village.ufo.UfoActor.setActivityState(state: String?) {
    ufoActivityStates[this] = state
}

private val ufoActivityStates = java.util.WeakHashMap<yo.nativeland.village.ufo.UfoActor, String?>()

internal val yo.nativeland.village.ufo.UfoActor.currentScript: rs.lib.mp.script.ScriptRunnable?
    get() = script

internal fun yo.nativeland.village.ufo.UfoActor.getAnimationProvider() = actorState.animationProvider

internal fun yo.nativeland.village.map.VillageLevel.getSpot(): yo.nativeland.village.map.VillageLevel.Spot = spot

internal fun yo.nativeland.village.commands.CommandGo.setFinishOnly(value: Boolean) {
    finishOnly = value
}

internal fun yo.nativeland.village.commands.CommandGo.setLeadingLeg(value: Int) {
    leadingLeg = value
}

internal fun yo.nativeland.village.commands.DelayCommand.setEndless(value: Boolean) {
    isEndless = value
}

/** SpineActor call forms the cow files use. */
internal fun yo.lib.mp.gl.landscape.parts.skeleton.SpineActor.setDirectionSet(value: Boolean) {
    directionSet = value
}

internal fun yo.lib.mp.gl.landscape.parts.skeleton.SpineActor.setDirectionIndex(value: Int) {
    directionIndex = value
}

/** The length of one walk cycle. */
internal val yo.lib.mp.gl.landscape.parts.skeleton.SpineActor.walkDistance: Float
    get() = getWalkDistance()

/** The step offsets of the animal's walk (one per leg), if set. */
internal val yo.lib.mp.gl.landscape.parts.skeleton.SpineActor.legOffsets: yo.lib.mp.gl.landscape.parts.skeleton.FloatValues?
    get() = walkSettings.strideData["stepOffsets"] as? yo.lib.mp.gl.landscape.parts.skeleton.FloatValues

/** The offset of leg [index] (the values repeat when there are fewer than legs). */
internal fun yo.lib.mp.gl.landscape.parts.skeleton.FloatValues.valueAt(index: Int): Any = values[index % values.size]

/** The actor's own walk (the one its walk commands use unless a script overrides it). */
internal val yo.lib.mp.gl.landscape.parts.skeleton.SpineActor.walkSettings: yo.lib.mp.gl.landscape.arena.walk.WalkSet
    get() = defaultWalkSet

internal fun yo.nativeland.village.animal.Animal.setWalkSettings(value: yo.lib.mp.gl.landscape.arena.walk.WalkSet?) = setWalkOverride(value)

/** The animal is playing a turn animation on its main track. */
internal val yo.lib.mp.gl.landscape.parts.skeleton.SpineActor.isTurning: Boolean
    get() = animNames[0].substringAfterLast('/').startsWith("turn")

/** The light the animal stands in: its shadow takes the ambient colour. */
internal class LightModel(val shadowColor: Int)

internal val yo.lib.mp.gl.landscape.parts.skeleton.SpineActor.lightModel: LightModel
    get() = LightModel(landscapeContext.ambientColor)

/** Debug pivots are not drawn here; the flag is kept as set. */
internal var yo.nativeland.village.animal.Animal.showPivots: Boolean
    get() = pivotsShown
    set(value) {
        pivotsShown = value
    }

internal val yo.lib.mp.gl.landscape.arena.ArenaActor.soundManager: yo.lib.mp.gl.landscape.arena.ArenaSoundManager
    get() = actorState.soundManager

/** The arena's navigation point with this id. */
internal fun rs.lib.mp.geom.Graph.getSpot(id: Int): rs.lib.mp.geom.GraphNode = getNode(id)

/** A drop place is ready to be gone to while it is active (a gift not yet being unwrapped). */
internal fun yo.lib.mp.gl.landscape.arena.ArenaObstacle.isReady(): Boolean =
    (this as? yo.nativeland.village.moroz.Gift.GiftDrop)?.isActive() ?: true

internal fun yo.nativeland.village.map.VillageLevel.getZ(): Float = z
