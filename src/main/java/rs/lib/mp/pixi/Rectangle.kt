package rs.lib.mp.pixi

import rs.core.event.Signal

/**
 * An axis-aligned rectangle (plain value; tells [onChange] when [copyFrom] changes it).
 * Subclasses may compute x, y, width and height (SpineActor's hit rectangle).
 */
open class Rectangle(x: Float = 0f, y: Float = 0f, width: Float = 0f, height: Float = 0f) {
    open var x: Float = x
    open var y: Float = y
    open var width: Float = width
    open var height: Float = height

    val onChange = Signal()

    fun copyFrom(r: Rectangle) {
        x = r.x
        y = r.y
        width = r.width
        height = r.height
        onChange.dispatch(this)
    }

    /** A new rectangle with every value times [k]. */
    fun multiply(k: Float): Rectangle = Rectangle(x * k, y * k, width * k, height * k)

    /** A new rectangle with every value divided by [k]. */
    fun divide(k: Float): Rectangle = Rectangle(x / k, y / k, width / k, height / k)

    fun halfHeight(): Float = height / 2f

    fun contains(px: Float, py: Float): Boolean = px >= x && px < x + width && py >= y && py < y + height
}
