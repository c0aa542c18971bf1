package yo.nativeland.village.mouse

import rs.core.DirectionUtil
import rs.lib.mp.math.Vector2
import rs.lib.mp.math.Vector3
import rs.lib.mp.pixi.DisplayContainer
import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.lib.mp.gl.landscape.arena.ArenaActorState
import yo.lib.mp.gl.landscape.arena.ArenaObstacle
import yo.lib.mp.gl.landscape.arena.LevelSet
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.lib.mp.gl.landscape.arena.walk.WalkSet
import yo.lib.mp.gl.landscape.parts.skeleton.SpineActor
import yo.nativeland.village.commands.DelayCommand
import yo.nativeland.village.map.VillageMap

// The names the mice's files use for framework, arena and command members.

internal fun SpineActor.setAssetName(value: String) {
    assetName = value
}

internal fun SpineActor.setStrideLength(value: Float) {
    strideLength = value
}

/** The walk set the actor walks with now. */
internal val SpineActor.walkSet: WalkSet
    get() = checkNotNull(getActiveWalkSet())

/** The actor's place: (worldX, worldY, worldZ). */
internal val ArenaActor.point: Vector3
    get() = worldPosition

internal val ScriptArenaActor.container: DisplayContainer
    get() = getDisplayContainer()

internal val ArenaActorState.levelMap: LevelSet?
    get() = getVillageMap()

/** The ground point at world x [x] on the yard level. */
internal fun ArenaActorState.pointAt(x: Float): Vector3 =
    Vector3(x, 0f, (getVillageMap() as VillageMap).getYard().zAt(x))

/** Where the mice live: the middle of the yard. */
internal val VillageMap.anchor: Vector2
    get() = Vector2(0f, getYard().zAt(0f))

/** An obstacle without a direction lets the actor face either way. */
internal val ArenaObstacle.isAnyDirection: Boolean
    get() = direction == 0

internal val ArenaObstacle.directionSign: Float
    get() = DirectionUtil.sign(direction)

internal fun ArenaObstacle.setDirection(value: Int) {
    direction = value
}

internal fun ArenaObstacle.setX(value: Float) {
    x = value
}

internal fun ArenaObstacle.setZ(value: Float) {
    z = value
}

/** A strict obstacle is reached exactly. */
internal fun ArenaObstacle.setStrict(value: Boolean) {
    isExactStop = value
}

internal fun DelayCommand.setExact(value: Boolean) {
    exact = value
}

internal fun DelayCommand.setKeepDirection(value: Boolean) {
    keepDirection = value
}

/** The walk's speed factor. */
internal fun DelayCommand.setSpeed(value: Float) {
    timeScale = value
}
