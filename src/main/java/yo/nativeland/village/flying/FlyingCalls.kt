package yo.nativeland.village.flying

import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.lib.mp.gl.landscape.arena.ArenaTrackPlayer
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor

// Call forms the loop flight uses for members the framework has under other names.

internal val ScriptArenaActor.trackPlayer: ArenaTrackPlayer
    get() = arenaTrackPlayer

/** The time scale a script's animations play at: its actor's playback speed. */
internal val ScriptArenaActor.timeScale: Float
    get() = arenaActor.playbackSpeed

internal fun ArenaTrackPlayer.clearTrack(track: Int) = stopTrack(track)

/** Where a flight toward [direction] leaves the arena: the view's edge on that side, at the actor's depth. */
internal fun ArenaActor.getExitX(direction: Int): Float = actorState.getEdge(direction, worldZ)
