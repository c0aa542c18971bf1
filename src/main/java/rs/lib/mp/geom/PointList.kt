package rs.lib.mp.geom

import rs.core.Point
import rs.lib.mp.math.Vector2

/** Numbered points of a scene (e.g. where actors stand in a shot). */
class PointList {

    private val points = HashMap<Int, Point>()

    fun set(index: Int, x: Float, y: Float) {
        points[index] = Point(x, y)
    }

    fun set(index: Int, p: Vector2) = set(index, p.x, p.y)

    /** The point at [index]; throws if there is none. */
    fun pointAt(index: Int): Point = points[index] ?: throw IllegalArgumentException("no point $index")

    val size: Int get() = points.size
}
