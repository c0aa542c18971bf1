package rs.lib.mp.spine

/**
 * Stand-in for a skeleton's animation state. Without skeleton data it knows every animation
 * name; each lasts [DEFAULT_DURATION] seconds unless [setAnimationDuration] says otherwise.
 * Each track has a current entry and a queue: [update] advances the current entry, fires
 * start (0) when it begins, its keyframe events (5) and complete (3, each loop when looping);
 * after a complete the next queued entry starts.
 */
class SpineAnimationState internal constructor(private val stateData: SpineStateData) {
    private class Track {
        var current: SpineTrackEntry? = null
        val queue = ArrayDeque<SpineTrackEntry>()
    }

    private val tracks = HashMap<Int, Track>()
    private val durations = HashMap<String, Float>()

    fun hasAnimation(name: String): Boolean = true

    fun getAnimationDuration(name: String): Float = durations[name] ?: DEFAULT_DURATION

    /** Sets how long the animation [name] lasts, in seconds. */
    fun setAnimationDuration(name: String, seconds: Float) {
        durations[name] = seconds
    }

    fun getCurrent(trackIndex: Int): SpineTrackEntry? = tracks[trackIndex]?.current

    /** Plays [name] on the track at once, dropping what played and what was queued there. */
    fun setAnimation(trackIndex: Int, name: String, loop: Boolean): SpineTrackEntry {
        val track = tracks.getOrPut(trackIndex) { Track() }
        track.queue.clear()
        val entry = SpineTrackEntry(this, trackIndex, name, loop)
        track.current = entry
        return entry
    }

    /** Queues [name] after the track's last entry; on an empty track it plays at once. */
    fun addAnimation(trackIndex: Int, name: String, loop: Boolean, delay: Float): SpineTrackEntry {
        val track = tracks.getOrPut(trackIndex) { Track() }
        if (track.current == null) return setAnimation(trackIndex, name, loop)
        val entry = SpineTrackEntry(this, trackIndex, name, loop)
        track.queue.addLast(entry)
        return entry
    }

    /** Ends the track's entries (no complete is fired). */
    fun setEmptyAnimation(trackIndex: Int, mixDuration: Float) {
        clearTrack(trackIndex)
    }

    fun setEmptyAnimations(mixDuration: Float) {
        clearTracks()
    }

    fun clearTrack(trackIndex: Int) {
        val track = tracks.remove(trackIndex) ?: return
        track.current = null
        track.queue.clear()
    }

    fun clearTracks() {
        for (index in tracks.keys.toList()) clearTrack(index)
    }

    /** Advances every track by [dt] seconds (times each entry's time scale). */
    internal fun update(dt: Float) {
        for (index in tracks.keys.sorted()) {
            val track = tracks[index] ?: continue
            val entry = track.current ?: continue
            if (!entry.started) {
                entry.started = true
                entry.fire(SpineTrackEntry.START)
            }
            if (entry.isStopped || dt == 0f || track.current !== entry) continue
            // An entry queued after a finished one starts at once.
            if (!entry.loop && entry.lastTime >= entry.trackDuration && startNext(track)) continue
            advance(track, entry, dt * entry.timeScale)
        }
    }

    private fun advance(track: Track, entry: SpineTrackEntry, step: Float) {
        val d = entry.trackDuration
        // From the time of the last step, so a track time set ahead still passes what it skipped
        // (a time set back starts from there).
        val old = minOf(entry.lastTime, entry.trackTime)
        val new = entry.trackTime + step
        entry.trackTime = new
        entry.lastTime = new
        if (d <= 0f || step <= 0f) return
        // What happens in (old, new], in time order: keyframe events (name) and completes (null).
        val items = ArrayList<Pair<Float, String?>>()
        val firstCycle = if (entry.loop) (old / d).toInt() else 0
        val lastCycle = if (entry.loop) (new / d).toInt() else 0
        for ((time, event) in stateData.getEvents(entry.animationName ?: "")) {
            for (cycle in firstCycle..lastCycle) {
                val t = cycle * d + time
                if (t > old && t <= new) items.add(t to event)
            }
        }
        if (entry.loop) {
            for (cycle in firstCycle + 1..lastCycle) items.add(cycle * d to null)
        } else if (old < d && new >= d) {
            items.add(d to null)
        }
        items.sortBy { it.first }
        for ((_, event) in items) {
            if (track.current !== entry) return
            if (event != null) {
                entry.fire(SpineTrackEntry.EVENT, event)
                continue
            }
            entry.fire(SpineTrackEntry.COMPLETE)
            if (track.current !== entry) return
            if (startNext(track)) return
        }
    }

    private fun startNext(track: Track): Boolean {
        val next = track.queue.removeFirstOrNull() ?: return false
        track.current = next
        next.started = true
        next.fire(SpineTrackEntry.START)
        return true
    }

    companion object {
        /** Seconds an animation lasts when no duration is set for it. */
        const val DEFAULT_DURATION = 1f
    }
}
