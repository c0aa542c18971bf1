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
internal fun yo.lib.mp.gl.landscape.parts.skeleton.SpineActor.setFlipState(value: Int) { flipState = value }

/** The arena a script's actor lives in (DogActivity has no `arena` of its own). */
internal val ScriptArenaActor.arena: yo.lib.mp.gl.landscape.arena.ArenaActorState
    get() = actorState

/** The village arena, under the scripts' short name. */
internal val AnimalScript.village: VillageArena
    get() = villageArena

/** The arena's gift registry, under CowUnwrapGift's name. */
internal val VillageArena.giftController: yo.nativeland.village.moroz.GiftRegistry
    get() = morozHelper
