/*
 * Waits until a set of animation tracks has finished, then stops them, unless stopNow already
 * faded them out at start. Each update runs checkTracks through updateUntil. With waitCycle or
 * waitEnd set, the looping track 0 must also reach its end or its midpoint. The setters must be
 * called before the first update, because track 0's loop is cut and its progress sampled only
 * once.
 */
package yo.nativeland.village.commands

import yo.lib.mp.gl.landscape.arena.command.ArenaCommand

class WaitTracksCommand(private val level: Array<Int>, private val stopNow: Boolean) : ArenaCommand() {
    private var waitCycle = false
    private var waitEnd = false

    constructor() : this(arrayOf(), false)

    private fun checkTracks(): Boolean {
        var finished = true
        for (track in level) {
            val trackEntry = script.arenaActor.trackEntries[track]
            // A track counts as done when it has no entry, is complete or plays no animation; an
            // empty level is done at once.
            if (trackEntry == null || trackEntry.isComplete || trackEntry.animationName == null) continue
            finished = false
            break
        }
        // Track 0 stops looping; wait for its end, or with waitEnd for its midpoint if that is still ahead
        if (waitCycle || waitEnd) {
            val trackEntry = script.arenaActor.trackEntries[0]
            if (trackEntry != null) {
                if (!started) {
                    started = true
                    trackEntry.loop = false
                    val duration = trackEntry.trackDuration
                    val time = trackEntry.trackTime % duration
                    trackEntry.trackTime = time
                    // Example: trackTime 5.5 with duration 2 wraps to 1.5, so progress is 0.75 and
                    // the command waits for completion rather than the midpoint.
                    progress = time / duration
                }
                if (waitEnd) {
                    if (progress > 0.5f) {
                        finished = finished && trackEntry.isComplete
                    } else {
                        val progress = trackEntry.trackTime / trackEntry.trackDuration % 1.0F
                        finished = finished && progress >= 0.5f
                    }
                } else finished = finished && trackEntry.isComplete
            }
        }
        if (finished && !stopNow) {
            for (track in level) {
                script.arenaTrackPlayer.stopTrack(track)
            }
        }
        return finished
    }

    private var started = false
    private var progress: Float = 0.0F
    private var mix = 0.3F

    override fun start() {
        // With stopNow the tracks fade here with mix 0.3, and checkTracks then skips stopTrack.
        if (stopNow) {
            for (track in level) {
                script.arenaTrackPlayer.fadeOutTrack(track, mix)
            }
        }
    }

    override fun update(dt: Float) {
        updateUntil(dt) {
            checkTracks()
        }
    }

    fun setWaitCycle(value: Boolean) {
        waitCycle = value
    }

    fun setWaitEnd(value: Boolean) {
        waitEnd = value
    }

    override val name2: String
        get() = "waitTracks([${level.joinToString(",")}], stopNow=$stopNow, waitCycle=$waitCycle, mix=$mix)"
}
