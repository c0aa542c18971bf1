package rs.lib.mp.geom

import rs.lib.mp.math.Vector2

/** Something placed at a point. */
interface Located {
    fun getPoint(): Vector2
}

/** The index of the location nearest to [position]; −1 for no locations. */
fun findClosestLocationId(locations: List<Located>, position: Vector2): Int {
    var best = -1
    var bestDistance = Float.MAX_VALUE
    for ((i, location) in locations.withIndex()) {
        val p = location.getPoint()
        val dx = p.x - position.x
        val dy = p.y - position.y
        val d = dx * dx + dy * dy
        if (d < bestDistance) {
            bestDistance = d
            best = i
        }
    }
    return best
}
