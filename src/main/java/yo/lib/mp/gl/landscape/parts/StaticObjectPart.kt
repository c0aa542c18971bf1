package yo.lib.mp.gl.landscape.parts

import yo.lib.mp.gl.landscape.core.LandscapePart

/**
 * Stand-in for a still picture of the landscape (firs, road, fence...) [width] world units wide,
 * drawn from the asset named [id]. Nothing is drawn; it keeps what is set on it.
 */
open class StaticObjectPart(id: String, val width: Float) : LandscapePart(id) {
    /** Lies flat on the ground (drawn under the actors). */
    var isGround = false
}
