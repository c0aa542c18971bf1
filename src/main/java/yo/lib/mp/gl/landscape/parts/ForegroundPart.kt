package yo.lib.mp.gl.landscape.parts

import yo.lib.mp.gl.landscape.core.LandscapePart

/**
 * Stand-in for the plants drawn in front of the scene (asset folder [assetPath]), spread with the
 * given density and spacing between the min and max distance. Nothing is drawn; it keeps what is
 * set on it.
 */
class ForegroundPart(id: String) : LandscapePart(id) {
    var assetPath: String? = null
    var offsetX = 0f
    var offsetY = 0f
    var density = 1f
        private set
    var spacing = 0f
        private set
    var minDistance = 0f
        private set
    var maxDistance = 0f
        private set

    fun setDensity(value: Float) {
        density = value
    }

    fun setSpacing(value: Float) {
        spacing = value
    }

    fun setMinDistance(value: Float) {
        minDistance = value
    }

    fun setMaxDistance(value: Float) {
        maxDistance = value
    }
}
