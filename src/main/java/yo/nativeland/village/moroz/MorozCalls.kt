package yo.nativeland.village.moroz

import rs.lib.mp.gl.actor.Actor
import rs.lib.mp.sound.Sound
import rs.lib.mp.sound.SoundChannel
import rs.lib.mp.spine.SpineTrackEntry
import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.lib.mp.gl.landscape.arena.ArenaActorState
import yo.lib.mp.gl.landscape.arena.ArenaLevel
import yo.lib.mp.gl.landscape.arena.ArenaSoundManager
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.lib.mp.gl.landscape.arena.scheduleSound
import yo.lib.mp.gl.landscape.core.LandscapeProjector
import yo.lib.mp.gl.landscape.parts.skeleton.SpineActor
import yo.nativeland.village.VillageArena
import yo.nativeland.village.map.VillageLevel
import yo.nativeland.village.map.VillageMap

// Call forms the visitors' lines use for members the framework and the village have under other
// names, and the level line an actor of the arena is on.

/** The village's levels, as a script of the arena reads them. */
internal val ScriptArenaActor.level: VillageMap
    get() = (actorState as VillageArena).map

internal fun VillageMap.getLine(id: ArenaLevel.LevelId): VillageLevel = levelOf(id)

internal val VillageMap.road: VillageLevel
    get() = levelOf(VillageLevel.Spot.ROAD)

internal val VillageArena.soundPool: ArenaSoundManager
    get() = soundManager

/** The arena the script's actor lives in. */
internal val ScriptArenaActor.arenaContext: ArenaActorState
    get() = actorState

/** Plays [sound] [delayMs] milliseconds of clock time from now. */
internal fun ArenaActorState.scheduleSound(delayMs: Long, sound: Sound, volume: Float = 1f) =
    scheduleSound(delayMs, sound.path, volume)

internal fun ArenaActorState.play(path: String, volume: Float = 1f) = playSound(path, false, volume)

/**
 * Keeps a looping sound at [volume] as its actor moves. The sound stand-in plays nothing, so there
 * is nothing to mix.
 */
@Suppress("UNUSED_PARAMETER")
internal fun ArenaActorState.updateSound(channel: SoundChannel, volume: Float) {
}

/** The direction the script's actor faces. */
internal val ScriptArenaActor.direction: Int
    get() = actor.direction

/** The season's walk set: "winter" while snow lies, otherwise the season's id. */
internal val ScriptArenaActor.walkPreset: String
    get() = arenaActor.context.seasonId

internal val Actor.sizeMultiplier: Float
    get() = (this as SpineActor).sizeMultiplier

/** The view's x range at the actor's depth. */
internal fun Actor.getVisibleXRange(): ClosedFloatingPointRange<Float> {
    val arena = (this as ArenaActor).actorState
    return arena.getEdge(1, worldZ)..arena.getEdge(2, worldZ)
}

/** Plays [name] on [track] of the actor's skeleton. */
internal fun Actor.playTrackAnimation(track: Int, name: String, loop: Boolean = false): SpineTrackEntry =
    (this as SpineActor).playAnimation(track, name, loop)

/** Where a flight toward [direction] leaves the arena: the view's edge on that side, at the actor's depth. */
internal fun Actor.getExitX(direction: Int): Float = (this as ArenaActor).actorState.getEdge(direction, worldZ)

/** Runs [callback] once the skeleton is loaded (at once when it is). */
internal fun <T : SpineActor> T.runAfterLoad(callback: (T) -> Unit) {
    loadAsync { callback(this) }
}

internal val SpineActor.threadController
    get() = landscape.threadController

/** Shows the actor, looping [name]. */
internal fun SpineActor.showAnimation(name: String) {
    isVisible = true
    playAnimation(0, name, loop = true)
}

/** Puts the actor at screen x [x]: its world x is the one that shows there at its depth. */
internal fun Actor.setScreenX(x: Float) {
    worldX = requireProjector().unprojectX(x, worldZ)
}

internal fun LandscapeProjector?.projectX(x: Float, z: Float): Float = checkNotNull(this) { "no projector" }.projectX(x, z)

internal var SpineActor.skin2: String?
    get() = skin
    set(value) {
        setSkin(value)
    }
