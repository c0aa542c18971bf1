package rs.lib.mp.spine

/**
 * Stand-in for a skeleton's shared animation data: holds the named keyframe events that
 * callers add (animation name, frame at 30 fps, event name), which the state fires as type 5.
 */
class SpineStateData {
    private val events = HashMap<String, MutableList<Pair<Float, String>>>()

    fun addEvent(animationName: String, frame: Int, eventName: String) {
        events.getOrPut(animationName) { ArrayList() }.add(frame / SpineTrackEntry.FPS to eventName)
    }

    internal fun getEvents(animationName: String): List<Pair<Float, String>> = events[animationName] ?: emptyList()
}
