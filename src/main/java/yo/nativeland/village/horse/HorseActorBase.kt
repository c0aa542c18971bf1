package yo.nativeland.village.horse

import rs.lib.mp.math.Vector3
import yo.lib.mp.gl.landscape.arena.ArenaLevel
import yo.nativeland.village.animal.AnimalScript
import yo.nativeland.village.map.VillageLevel

/** The script base of the horse's activities (walk, cart, run, entrance). */
abstract class HorseActorBase(id: String = "horse") : AnimalScript(id) {
    /** The cast throws ClassCastException if the script runs on an actor that is not a horse. */
    val horse: HorseActor
        get() = actor as HorseActor

    /** Turns the horse to [direction]. */
    fun setDirection(direction: Int) {
        arenaActor.direction = direction
    }

    /** Where the script plays: the horse's level (the far field while it is on none). */
    fun getContext(): Context {
        val level = if (horse.levelId == ArenaLevel.LevelId.none()) villageArena.getVillageMap().getField() else horse.level
        return Context(level)
    }

    class Context(private val level: VillageLevel) {
        fun getLevel(): Level = Level(level)
    }

    /** A level as the horse's scripts read it: it starts at the left end of its walk range. */
    class Level(private val level: VillageLevel) {
        fun getStartPoint(): Vector3 = Vector3(level.walkRange.start, 0f, level.z)
    }

}
