package yo.nativeland.village.cattle

import yo.lib.mp.gl.landscape.arena.ArenaActorState
import yo.nativeland.village.animal.Animal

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

    /** Called when the animal's activity ends. */
    open fun onFinishActivity() {
    }
}
