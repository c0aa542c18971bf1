package yo.nativeland.village.dragon

import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.lib.mp.gl.landscape.core.LandscapeProjector
import yo.lib.mp.gl.landscape.parts.skeleton.SpineActor

// Call forms the dragon's lines use for members the framework has under other names.

internal val SpineActor.cameraHeight: Double
    get() = getCameraHeight()

internal val SpineActor.isProjectionReady: Boolean
    get() = isProjectionReady()

/** The world x of the view's edge on [side] (1 left, 2 right) at the actor's depth. */
internal fun ArenaActor.worldXFor(side: Int): Float = actorState.getEdge(side, worldZ)

/** The world y that shows at screen height [screenY] at depth [z]. */
internal fun LandscapeProjector.yForHeight(screenY: Float, z: Float): Float = unprojectY(screenY, z)
