package yo.nativeland.village.butterfly

import rs.core.DirectionUtil
import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.lib.mp.gl.landscape.core.ActorContext
import yo.nativeland.village.VillageArena
import yo.nativeland.village.VillageLandscape

// The names the butterflies' files use for the village arena's ground and the view's edges.

internal val ActorContext.arena: VillageArena
    get() = (landscape as VillageLandscape).arena

/** The depth of the grass band before the ground line (down to the path line). */
internal val VillageArena.groundDepth: Float
    get() = layout.groundLine().value() - layout.pathLine().value()

/** The world x just off the view on the side [direction] points to, at the actor's depth. */
internal fun ArenaActor.offscreenX(direction: Int): Float =
    actorState.getEdge(direction, worldZ) + DirectionUtil.sign(direction) * OFFSCREEN_MARGIN

private const val OFFSCREEN_MARGIN = 50f
