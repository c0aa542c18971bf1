package yo.lib.mp.gl.landscape.parts.airplane

import rs.core.Interval
import yo.lib.mp.gl.landscape.core.LandscapePart

/**
 * Stand-in for the airplane that now and then crosses the sky, at a height and distance picked
 * from the given ranges. Nothing is drawn; it keeps what is set on it.
 */
class AirplanePart : LandscapePart("airplane") {
    var heightRange: Interval? = null
    var distanceRange: Interval? = null
}
