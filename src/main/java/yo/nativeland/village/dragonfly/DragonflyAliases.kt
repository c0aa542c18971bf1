package yo.nativeland.village.dragonfly

import rs.lib.mp.pixi.Renderer
import rs.lib.mp.pixi.Stage
import yo.lib.mp.gl.landscape.arena.ArenaActor

// Helpers of the dragonflies' files: the view's edge and the stage's renderer.

/** The world x of the view's edge on [side] (1 left, 2 right) at the actor's depth. */
internal fun ArenaActor.worldXFor(side: Int): Float = actorState.getEdge(side, worldZ)

internal val Stage?.renderer: Renderer
    get() = checkNotNull(this) { "the landscape has no stage" }.renderer
