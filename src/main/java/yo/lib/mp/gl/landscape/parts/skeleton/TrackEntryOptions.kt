package yo.lib.mp.gl.landscape.parts.skeleton

/**
 * How an animation is put on a track (see ArenaTrackPlayer.play): its name, whether it loops,
 * whether it is queued after the track's current entry, its mix and time scale (NaN: the script's
 * blend duration and animation speed) and the track time it starts at. holdPrevious, delay and
 * minTime are kept as the callers set them; the track player does not use them.
 */
data class TrackEntryOptions @JvmOverloads constructor(
    @get:JvmName("animationNameValue")
    val animationName: String,
    val loop: Boolean = false,
    val enqueue: Boolean = false,
    val holdPrevious: Boolean = false,
    val delay: Float = 0f,
    val minTime: Float = Float.NaN,
    val mixDuration: Float = Float.NaN,
    val startTimeS: Float = 0f,
    val timeScale: Float = Float.NaN,
) {
    fun getAnimationName(): String = animationName
}
