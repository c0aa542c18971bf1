package yo.nativeland.village.pig

import yo.lib.mp.gl.landscape.arena.walk.WalkSet
import yo.lib.mp.gl.landscape.parts.skeleton.SpineActor

/*
 * Java-style setters Pig.kt calls on SpineActor's Kotlin properties (Kotlin sees no setX() member
 * for a property x). A member of the same name, once the framework has one, takes precedence.
 */
internal fun SpineActor.setAssetName(value: String) { assetName = value }

internal fun SpineActor.setSkinName(value: String) { skinName = value }

internal fun SpineActor.setSkinNames(value: Array<String>) { skinNames = value }

internal fun SpineActor.setFlipState(value: Int) { flipState = value }

internal fun SpineActor.setStrideLength(value: Float) { strideLength = value }

internal fun SpineActor.setWalkSpeed(value: Float) { walkSpeed = value }

internal fun SpineActor.setRunSpeed(value: Float) { runSpeed = value }

internal fun SpineActor.setRunWalkSet(value: WalkSet) { runWalkSet = value }

/** The village arena, under the pig scripts' short name. */
internal val yo.nativeland.village.animal.AnimalScript.village: yo.nativeland.village.VillageArena
    get() = villageArena
