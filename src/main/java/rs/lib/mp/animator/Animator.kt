package rs.lib.mp.animator

/** Turns the linear progress of a motion (0..1) into its eased progress (0..1). */
interface Animator {
    fun value(t: Float): Float
}

/** Even speed. */
class LinearAnimator : Animator {
    override fun value(t: Float): Float = t.coerceIn(0f, 1f)
}

/** Starts slow and speeds up (t²). */
class AccelAnimator : Animator {
    override fun value(t: Float): Float {
        val x = t.coerceIn(0f, 1f)
        return x * x
    }
}
