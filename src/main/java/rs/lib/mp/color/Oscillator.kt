package rs.lib.mp.color

import kotlin.math.PI
import kotlin.math.sin

/** A sine wave for pulsing values. */
object Oscillator {

    /**
     * At [time], a wave of [period] (in the same unit as time) that swings between
     * 1 − [amplitude] and 1.
     */
    @JvmStatic
    fun value(time: Float, period: Float, amplitude: Float): Float {
        if (period == 0f) return 1f
        val wave = 0.5f + 0.5f * sin(2.0 * PI * time / period).toFloat()
        return 1f - amplitude + amplitude * wave
    }

    @JvmStatic
    fun value(time: Float, period: Int, amplitude: Float): Float = value(time, period.toFloat(), amplitude)
}
