package yo.nativeland.village.mouse

import rs.core.DirectionUtil
import rs.lib.mp.math.Vector2
import rs.lib.mp.math.Vector3
import yo.lib.mp.gl.landscape.arena.ArenaActorState
import yo.lib.mp.gl.landscape.arena.ArenaObstacle
import yo.lib.mp.gl.landscape.arena.walk.WalkSet
import yo.lib.mp.gl.landscape.parts.skeleton.SpineActor
import yo.nativeland.village.map.VillageMap

// Helpers of the mice's files: the walk set, the yard's ground points and the obstacles' facing.

/** The walk set the actor walks with now. */
internal val SpineActor.walkSet: WalkSet
    get() = checkNotNull(getActiveWalkSet())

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
