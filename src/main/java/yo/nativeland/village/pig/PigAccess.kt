package yo.nativeland.village.pig

// Helpers of the pig scripts: levels, walk targets and the front ground line.

/** Moves the animal to level [id], at that level's depth; with no level ([defaultId]) it only leaves its level. */
internal fun yo.nativeland.village.animal.Animal.setLevel(id: yo.lib.mp.gl.landscape.arena.ArenaLevel.LevelId) {
    if (levelSet.findLevel(id) == null) levelId = id else switchLevel(id)
}

/** The level an actor is on when no scene has put it on one. */
internal val yo.lib.mp.gl.landscape.arena.ArenaLevel.LevelId.LevelIdConstants.defaultId: yo.lib.mp.gl.landscape.arena.ArenaLevel.LevelId
    get() = none()

/** A walk target at a ground point (x, z), on no level. */
@Suppress("FunctionName")
internal fun ArenaObstacle(x: Float, z: Float) = yo.lib.mp.gl.landscape.arena.ArenaObstacle(x).also { it.z = z }

/** The depth of the village's front ground line (the pond, the roof and the fliers keep to it). */
internal val yo.nativeland.village.VillageLandscape.Companion.baseZ: Float
    get() = 1221f
