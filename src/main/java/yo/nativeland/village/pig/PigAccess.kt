package yo.nativeland.village.pig

import yo.lib.mp.gl.landscape.arena.walk.WalkSet
import yo.lib.mp.gl.landscape.parts.skeleton.SpineActor

/*
 * Java-style setters Pig.kt calls on SpineActor's Kotlin properties (Kotlin sees no setX() member
 * for a property x). A member of the same name, once the framework has one, takes precedence.
 */
internal fun SpineActor.setAssetName(value: String) { assetName = value }

internal fun SpineActor.setStrideLength(value: Float) { strideLength = value }

internal fun SpineActor.setWalkSpeed(value: Float) { walkSpeed = value }

internal fun SpineActor.setRunSpeed(value: Float) { runSpeed = value }

internal fun SpineActor.setRunWalkSet(value: WalkSet) { runWalkSet = value }

/** The village arena, under the pig scripts' short name. */
internal val yo.nativeland.village.animal.AnimalScript.village: yo.nativeland.village.VillageArena
    get() = villageArena

/** Moves the animal to level [id], at that level's depth; with no level ([defaultId]) it only leaves its level. */
internal fun yo.nativeland.village.animal.Animal.setLevel(id: yo.lib.mp.gl.landscape.arena.ArenaLevel.LevelId) {
    if (levelSet.findLevel(id) == null) levelId = id else switchLevel(id)
}

/** The level an actor is on when no scene has put it on one. */
internal val yo.lib.mp.gl.landscape.arena.ArenaLevel.LevelId.LevelIdConstants.defaultId: yo.lib.mp.gl.landscape.arena.ArenaLevel.LevelId
    get() = none()

/** A walk target that must be reached exactly. */
internal fun yo.lib.mp.gl.landscape.arena.ArenaObstacle.setStrict(value: Boolean) {
    isExactStop = value
}

/** A walk target at a ground point (x, z), on no level. */
@Suppress("FunctionName")
internal fun ArenaObstacle(x: Float, z: Float) = yo.lib.mp.gl.landscape.arena.ArenaObstacle(x).also { it.z = z }

/** The depth of the village's front ground line (the pond, the roof and the fliers keep to it). */
internal val yo.nativeland.village.VillageLandscape.Companion.baseZ: Float
    get() = 1221f

internal fun yo.nativeland.village.commands.CommandGo.setFinishOnly(value: Boolean) {
    finishOnly = value
}

internal fun yo.nativeland.village.commands.CommandGo.setWithStop(value: Boolean) {
    withStop = value
}
