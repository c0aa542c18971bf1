package yo.lib.mp.gl.landscape.arena

/** Named places of an arena. */
object ArenaSpot {
    /** The place an actor is put when no level is chosen for it. */
    enum class LocationId(val id: ArenaLevel.LevelId) {
        DEFAULT(ArenaLevel.LevelId.none())
    }
}
