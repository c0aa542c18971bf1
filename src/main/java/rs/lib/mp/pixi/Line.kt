package rs.lib.mp.pixi

import rs.lib.mp.math.Vector2

/** Stand-in for a straight line shape: nothing draws; it keeps its ends and thickness. */
open class Line : DisplayObject() {
    private var start: Vector2? = null
    private var end: Vector2? = null
    private var thickness: Float = 1f

    fun setStart(value: Vector2) {
        start = value
    }

    fun setEnd(value: Vector2) {
        end = value
    }

    fun setThickness(value: Float) {
        thickness = value
    }
}
