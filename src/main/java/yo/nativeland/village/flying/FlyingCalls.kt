package yo.nativeland.village.flying

import yo.lib.mp.gl.landscape.arena.ArenaActor

/** Where a flight toward [direction] leaves the arena: the view's edge on that side, at the actor's depth. */
internal fun ArenaActor.getExitX(direction: Int): Float = actorState.getEdge(direction, worldZ)
