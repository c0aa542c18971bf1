package yo.lib.mp.gl.landscape.parts

import yo.lib.mp.gl.landscape.core.LandscapePart

/**
 * Stand-in for the flocks of birds crossing the sky at [width] world units of spread. Nothing is
 * drawn; it keeps what is set on it.
 */
class BirdsPart(val width: Float, id: String) : LandscapePart(id) {
    var birdKind: String? = null
    var altitude = 0f
        private set

    fun setAltitude(value: Float) {
        altitude = value
    }
}
