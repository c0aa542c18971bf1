package yo.lib.mp.gl.landscape.arena

import rs.lib.mp.spine.SpineTrackEntry
import yo.lib.mp.gl.landscape.parts.skeleton.TrackEntryOptions

/**
 * Puts a script's animations on its actor's tracks. A NaN mix duration in the options takes the
 * script's blend duration from the animation now on the track; a NaN time scale takes the
 * script's animation speed times the actor's playback speed.
 */
open class ArenaTrackPlayer(val script: ScriptArenaActor) {

    open fun play(track: Int, options: TrackEntryOptions): SpineTrackEntry =
        checkNotNull(createTrackEntry(track, options)) { "no track entry for ${options.animationName}" }

    /** Makes the entry that [play] puts on [track]; an override sees every entry. */
    open fun createTrackEntry(track: Int, options: TrackEntryOptions): SpineTrackEntry? {
        val actor = script.arenaActor
        val name = options.animationName
        val current = actor.animNames[track]
        val mix = if (options.mixDuration.isNaN()) script.getBlendDuration(current, name) else options.mixDuration
        val timeScale = if (options.timeScale.isNaN()) {
            script.getAnimationSpeed(track, name) * actor.playbackSpeed
        } else options.timeScale
        val entry = actor.playAnimation(track, name, options.loop, options.enqueue, timeScale, mix)
        if (options.startTimeS > 0f) entry.trackTime = options.startTimeS
        return entry
    }

    fun playAnimation(track: Int, name: String, loop: Boolean): SpineTrackEntry = play(track, TrackEntryOptions(name, loop))

    /** play under the name some scripts put an entry by. */
    fun setAnimation(track: Int, options: TrackEntryOptions): SpineTrackEntry = play(track, options)

    /** Ends every track of the actor. */
    fun stop() {
        script.arenaActor.resetAnimations()
    }

    fun isPlaying(track: Int): Boolean {
        val entry = script.arenaActor.animTracks[track] ?: return false
        return entry.loop || !entry.isComplete
    }

    fun stopTrack(track: Int) = fadeOutTrack(track, 0f)

    /** Mixes the track out to nothing over [mixDuration] seconds. */
    fun fadeOutTrack(track: Int, mixDuration: Float) {
        script.arenaActor.stopAnimation(track, mixDuration)
        script.arenaActor.animNames[track] = ""
    }
}
