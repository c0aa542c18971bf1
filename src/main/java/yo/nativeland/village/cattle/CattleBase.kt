package yo.nativeland.village.cattle

import kotlin.random.Random
import rs.core.DirectionUtil
import rs.core.Range
import rs.lib.mp.math.Vector2
import yo.lib.mp.gl.landscape.arena.ArenaActorState
import yo.lib.mp.gl.landscape.arena.ArenaLevel
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.nativeland.village.animal.Animal
import yo.nativeland.village.commands.CommandGo
import yo.nativeland.village.map.VillageLevel

/**
 * The actor base of the big grazing animals (the cow): their grazing head tracks, tail tracks,
 * temper and graze switch.
 */
abstract class CattleBase(arena: ArenaActorState) : Animal(arena) {
    /** The head tracks a grazing animal eats with, and those it lifts its head with. */
    class GrazeController {
        var eatTracks: Array<String> = emptyArray()
            private set
        var eatUpTracks: Array<String> = emptyArray()
            private set
        var isEnabled = false

        fun setEatTracks(tracks: Array<String>) {
            eatTracks = tracks
        }

        fun setEatUpTracks(tracks: Array<String>) {
            eatUpTracks = tracks
        }
    }

    val grazeController = GrazeController()

    /** An angry animal runs at what comes near. */
    open val isAngry: Boolean
        get() = false

    open val isRunEnabled: Boolean
        get() = false

    /** The navigation points of the arena, by id. */
    val spotMap
        get() = villageArena.navigation

    var defaultSkinName: String = ""

    fun setAssetsPath(path: String) {
        assetName = path
    }

    fun setGrazeEnabled(value: Boolean) {
        grazeController.isEnabled = value
    }

    fun isGrazeEnabled(): Boolean = grazeController.isEnabled

    /** The tail animations that play on their own track while the animal idles. */
    open fun tailTrackNames(): Array<String> = emptyArray()


    /** The village level the animal stands on; null when it is on none of them. */
    fun getSpot(): VillageLevel.Spot? = levelId as? VillageLevel.Spot

    /** Puts the animal on the level [spot], at its depth. */
    fun setSpot(spot: VillageLevel.Spot) = switchLevel(spot)

    /** Puts the animal on a place that is not one of the village's levels (the depth stays). */
    fun setSpot(id: ArenaLevel.LevelId) {
        levelId = id
    }

    fun setLocation(spot: VillageLevel.Spot) = switchLevel(spot)

    /** A copy of the walk range of the animal's level (the caller may widen or narrow it). */
    fun getWalkRange(): WalkRange {
        val range = villageLevel.walkRange
        return WalkRange(range.start, range.end)
    }

    /** A walk range that can be widened on both sides (narrowed by a negative amount). */
    class WalkRange(start: Float, end: Float) : Range(start, end) {
        fun expand(amount: Float) {
            start -= amount
            end += amount
        }
    }

    /** The factor on the animal's walk speed (a scene sets it from the scale of its line). */
    var speedFactor: Float
        get() = speedScale
        set(value) {
            speedScale = value
        }

    /** Plays [name] looping on [track], over the animation on track 0. */
    fun playOnTrack(track: Int, name: String) {
        setAnimation(track, name, true)
    }

    /** The level the animal stands on (its depth is getZ()). */
    fun getZone(): VillageLevel = villageLevel

    /**
     * The stage of the activity the animal is in ("cowUfoAbduction" once the UFO let it go,
     * "activity_milking" ...): a label beside the activity itself, which the activity scripts set.
     */
    var activityState: String? = null
        private set

    fun setActivityState(state: String?) {
        activityState = state
    }

    /** The point [scale] strides ahead of the animal, on its depth. */
    fun getOffset(scale: Float): Vector2 =
        Vector2(worldX + DirectionUtil.sign(direction) * strideLength * scale, worldZ)

    /** A pinned animal keeps its x when a scene randomizes it. */
    var isPinned = false
        private set

    fun setPinned(value: Boolean) {
        isPinned = value
    }

    /** Puts the animal at a random x within its level's walk range, unless it is pinned. */
    fun randomizeWorldX() {
        if (isPinned) return
        worldX = getWalkRange().random()
    }

    /** Walks on one to three steps (and stops) under the running script. */
    fun walkAndRelieve() {
        val script = script as? ScriptArenaActor ?: return
        script.addCommand(CommandGo.create(Random.nextInt(1, 4)))
    }
}
