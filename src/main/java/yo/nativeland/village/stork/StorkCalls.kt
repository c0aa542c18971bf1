package yo.nativeland.village.stork

import rs.lib.mp.spine.SpineTrackEntry
import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.lib.mp.gl.landscape.arena.ArenaTrackPlayer
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand
import yo.lib.mp.gl.landscape.arena.command.PlayBlendedCommand

// Call forms the stork's lines use for members the framework has under other names.

/** The actor the command's script runs on. */
internal fun ArenaCommand.targetActor(): ArenaActor = script.arenaActor

internal val PlayBlendedCommand.animName: String
    get() = animationName

internal fun ScriptArenaActor.trackPlayer(): ArenaTrackPlayer = arenaTrackPlayer

internal fun ArenaTrackPlayer.playTrack(track: Int, name: String, loop: Boolean): SpineTrackEntry =
    playAnimation(track, name, loop)

/** Ends the script once what it has queued is done. */
internal fun ScriptArenaActor.requestFinish() = enqueueFinish()
