package rs.lib.mp.color

/** Colours as 0xRRGGBB ints. */
object ColorUtil {

    @JvmStatic fun red(color: Int): Float = ((color shr 16) and 0xff) / 255f
    @JvmStatic fun green(color: Int): Float = ((color shr 8) and 0xff) / 255f
    @JvmStatic fun blue(color: Int): Float = (color and 0xff) / 255f

    /** The colour [t] (0..1) of the way from [c1] to [c2], channel by channel. */
    @JvmStatic
    fun mix(c1: Int, c2: Int, t: Float): Int {
        var result = 0
        for (shift in intArrayOf(16, 8, 0)) {
            val a = (c1 shr shift) and 0xff
            val b = (c2 shr shift) and 0xff
            val v = Math.round(a + (b - a) * t.coerceIn(0f, 1f))
            result = result or (v shl shift)
        }
        return result
    }

    /** An identity colour transform with alpha multiplier [alpha]. */
    @JvmStatic
    fun createTransform(alpha: Float): FloatArray = floatArrayOf(1f, 1f, 1f, alpha, 0f, 0f, 0f, 0f)
}
