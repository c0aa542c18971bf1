package rs.lib.mp.math

/** A directed segment from [start] to [end]; [extend], [scale] and [reverse] change it in place. */
class Line(start: Vector2, end: Vector2) {

    private var start: Vector2 = start.copy()
    private var end: Vector2 = end.copy()

    fun getStart(): Vector2 = start

    fun getEnd(): Vector2 = end

    /** end − start. */
    fun getDelta(): Vector2 = end.sub(start)

    fun duplicate(): Line = Line(start, end)

    /** Moves the end by [amount] units along the line (back for a negative amount). */
    fun extend(amount: Float) {
        val d = getDelta()
        val l = d.length()
        if (l == 0f) return
        end = end.add(d.mult(amount / l))
    }

    /** Scales the line about its start: the end moves to start + delta × [factor]. */
    fun scale(factor: Float) {
        end = start.add(getDelta().mult(factor))
    }

    fun reverse() {
        val s = start
        start = end
        end = s
    }

    /**
     * Where the infinite line through this one meets the one through [other], as the fraction
     * along this line (0 at the start, 1 at the end); null if they are parallel.
     */
    fun intersect(other: Line): Float? {
        val d1 = getDelta()
        val d2 = other.getDelta()
        val den = d1.x * d2.y - d1.y * d2.x
        if (den == 0f) return null
        val sx = other.start.x - start.x
        val sy = other.start.y - start.y
        return (sx * d2.y - sy * d2.x) / den
    }

    override fun toString(): String = "Line($start -> $end)"
}
