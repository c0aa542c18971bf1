package rs.lib.mp.geom

import rs.lib.mp.math.Line
import rs.lib.mp.math.Vector2

/** Geometry helpers. */
object GeomUtil {

    /**
     * True when [point] lies strictly on the left of the directed [line] (x right, y up): the
     * outer side of a border drawn with the inside on its right.
     */
    @JvmStatic
    fun isBeyond(line: Line, point: Vector2): Boolean {
        val d = line.getDelta()
        val s = line.getStart()
        return d.x * (point.y - s.y) - d.y * (point.x - s.x) > 0f
    }
}
