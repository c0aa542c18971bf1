package yo.lib.mp.gl.landscape.parts.balloon

import yo.lib.mp.gl.landscape.core.LandscapePart

/** Stand-in for the hot-air balloons that float by. Nothing is drawn; it keeps what is set on it. */
class BalloonsPart(id: String) : LandscapePart(id) {
    var maxAltitude = Float.NaN
        private set

    fun setMaxAltitude(value: Float) {
        maxAltitude = value
    }
}
