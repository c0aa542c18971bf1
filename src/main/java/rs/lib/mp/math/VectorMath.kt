package rs.lib.mp.math

import kotlin.math.acos

/** Vector helpers. */
object VectorMath {

    /** The angle between two vectors, in degrees (0..180); 0 when either is zero. */
    @JvmStatic
    fun angleBetween(a: Vector2, b: Vector2): Float {
        val la = a.length()
        val lb = b.length()
        if (la == 0f || lb == 0f) return 0f
        val cos = ((a.x * b.x + a.y * b.y) / (la * lb)).coerceIn(-1f, 1f)
        return Math.toDegrees(acos(cos.toDouble())).toFloat()
    }
}
