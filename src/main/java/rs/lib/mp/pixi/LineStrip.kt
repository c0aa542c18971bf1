package rs.lib.mp.pixi

import rs.lib.mp.math.Vector2
import rs.lib.mp.math.Vector4

/** Stand-in for a coloured poly-line: nothing draws; it keeps its points and colours. */
open class LineStrip : DisplayObject() {
    private var points: Array<Vector2> = emptyArray()
    private var colors: Array<Vector4> = emptyArray()

    fun clear() {
        points = emptyArray()
        colors = emptyArray()
    }

    fun setPoints(value: Array<Vector2>) {
        points = value
    }

    fun setColors(value: Array<Vector4>) {
        colors = value
    }
}
