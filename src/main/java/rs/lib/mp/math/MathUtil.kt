package rs.lib.mp.math

import kotlin.math.PI
import kotlin.math.sqrt

/** Number helpers (also reached as rs.core.MathUtil). */
object MathUtil {

    @JvmStatic
    fun degToRad(degrees: Float): Float = (degrees * PI / 180.0).toFloat()

    @JvmStatic
    fun toRadians(degrees: Float): Float = degToRad(degrees)

    /** A smooth ease-in-out of t in 0..1 (clamped): 3t² − 2t³. */
    @JvmStatic
    fun curve(t: Float): Float {
        val x = t.coerceIn(0f, 1f)
        return x * x * (3f - 2f * x)
    }

    @JvmStatic
    fun distance(x1: Float, y1: Float, x2: Float, y2: Float): Float {
        val dx = x2 - x1
        val dy = y2 - y1
        return sqrt(dx * dx + dy * dy)
    }

    /** Maps [value] linearly from [inMin]..[inMax] to [outMin]..[outMax], clamped to the out range. */
    @JvmStatic
    fun mapRange(value: Float, inMin: Float, inMax: Float, outMin: Float, outMax: Float): Float {
        val t = normalize(value, inMin, inMax)
        return outMin + (outMax - outMin) * t
    }

    /** Where [value] lies between [min] and [max], as 0..1 (clamped). */
    @JvmStatic
    fun normalize(value: Float, min: Float, max: Float): Float =
        if (max == min) 0f else ((value - min) / (max - min)).coerceIn(0f, 1f)

    /** How far [t] has gone from [start] to [end], as 0..1 (clamped). */
    @JvmStatic
    fun progress(start: Float, end: Float, t: Float): Float = normalize(t, start, end)

    /** A normal sample with [mean] and standard deviation [sd], never below [min]. */
    @JvmStatic
    fun randomNormal(mean: Float, sd: Float, min: Float): Float =
        maxOf(min, (mean + java.util.Random().nextGaussian() * sd).toFloat())
}
