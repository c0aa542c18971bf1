package yo.lib.mp.model.landscape

/** What a landscape declares about itself: here, the actions it offers, if any. */
class LandscapeManifest(val actions: LandscapeActions? = null, private val orientations: List<OrientationInfo> = emptyList()) {
    /** How the landscape's picture is laid out for orientation [i] (0 portrait, 1 landscape); null when not declared. */
    fun getOrientationInfo(i: Int): OrientationInfo? = orientations.getOrNull(i)

    /** The picture's pivot and the size of its part that may stay out of view. */
    class OrientationInfo(val pivot: rs.lib.mp.math.Vector2, val undisclosedSize: Size)

    class Size(val width: Float, val height: Float)

    val requireActions: LandscapeActions
        get() = checkNotNull(actions) { "landscape manifest has no actions" }
}
