package yo.lib.mp.gl.landscape.sky.model

import rs.core.event.Signal
import rs.lib.mp.math.Vector2

/**
 * Stand-in for the sky's model (sun place and sky height over a view of [width] by [height]):
 * it keeps what is set, and [commit] sends [onChange] after [invalidate].
 */
class SkyModel(private val widthProvider: () -> Float, private val heightProvider: () -> Float) {
    val onChange = Signal()

    var customCenter: Vector2? = null
    var customHeight = Float.NaN
    var center: Vector2? = null
    var heightScale = Float.NaN

    private var invalid = false

    fun width(): Float = widthProvider()

    fun height(): Float = heightProvider()

    fun invalidate() {
        invalid = true
    }

    fun commit() {
        if (!invalid) return
        invalid = false
        onChange.dispatch(this)
    }
}
