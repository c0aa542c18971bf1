package yo.nativeland.village.dragon

import yo.lib.mp.gl.landscape.arena.ArenaActor

/** The world x of the view's edge on [side] (1 left, 2 right) at the actor's depth. */
internal fun ArenaActor.worldXFor(side: Int): Float = actorState.getEdge(side, worldZ)
