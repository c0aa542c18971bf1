package yo.nativeland.village.ufo

import yo.lib.mp.gl.landscape.arena.ArenaActor

/** The screen y of the ground line of the arena's level [index]. */
internal fun ArenaActor.levelHeight(index: Int): Float {
    val level = checkNotNull(actorState.getVillageMap()) { "arena has no levels" }.levels[index]
    return requireProjector().projectY(0f, level.baseY)
}

/** The world y at which the actor, at its depth, shows on the ground line of level [index]. */
internal fun ArenaActor.levelWorldY(index: Int): Float = requireProjector().unprojectY(levelHeight(index), worldZ)
