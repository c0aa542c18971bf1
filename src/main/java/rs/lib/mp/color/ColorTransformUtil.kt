package rs.lib.mp.color

import rs.lib.mp.math.Vector4

/**
 * Colour transforms as FloatArray(8): r, g, b, a multipliers, then r, g, b, a offsets. A colour
 * c becomes c × multiplier + offset, channel by channel. ColorTools is this object.
 */
object ColorTransformUtil {

    /** The identity transform. */
    @JvmStatic
    fun create(): FloatArray = floatArrayOf(1f, 1f, 1f, 1f, 0f, 0f, 0f, 0f)

    @JvmStatic
    fun copy(t: FloatArray): FloatArray = t.copyOf()

    /** A copy of [t] with its multipliers scaled by [v] (r, g, b, a). */
    @JvmStatic
    fun multiply(t: FloatArray, v: Vector4): FloatArray {
        val out = t.copyOf()
        val f = v.data()
        for (i in 0 until 4) out[i] *= f[i]
        return out
    }

    /** Sets the r, g, b multipliers of [t] to those of [color] (0xRRGGBB), the offsets to 0. */
    @JvmStatic
    fun setColor(t: FloatArray, color: Int) {
        t[0] = ColorUtil.red(color)
        t[1] = ColorUtil.green(color)
        t[2] = ColorUtil.blue(color)
        for (i in 4 until 8) t[i] = 0f
    }

    /** Writes into [out] the transform that applies [a], then [b]; [out] may be [a] or [b]. */
    @JvmStatic
    fun concat(a: FloatArray, b: FloatArray, out: FloatArray) {
        val r = FloatArray(8)
        for (i in 0 until 4) {
            r[i] = a[i] * b[i]
            r[i + 4] = a[i + 4] * b[i] + b[i + 4]
        }
        r.copyInto(out)
    }

    /** Scales the r, g, b multipliers of [t] toward [color] (0xRRGGBB) by [amount] (0..1). */
    @JvmStatic
    fun tint(t: FloatArray, color: Int, amount: Float) {
        val c = floatArrayOf(ColorUtil.red(color), ColorUtil.green(color), ColorUtil.blue(color))
        for (i in 0 until 3) t[i] *= 1f + (c[i] - 1f) * amount
    }
}

typealias ColorTools = ColorTransformUtil
