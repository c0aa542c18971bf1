package yo.lib.mp.gl.landscape.parts

import yo.lib.mp.gl.landscape.core.LandscapePart

/**
 * Stand-in for a picture (asset [id]) at [distance] that does not move with the landscape's time
 * when [isStatic]. Nothing is drawn; it keeps what is set on it.
 */
open class StaticPart(id: String, distance: Float) : LandscapePart(id) {
    @JvmField
    var isStatic = false

    init {
        setDistance(distance)
    }
}
