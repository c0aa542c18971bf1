package rs.lib.mp.pixi

/** Stand-in for a filled circle: nothing draws; it keeps what is set. */
open class Circle : DisplayObject() {
    private var radius: Float = 0f

    fun setRadius(value: Float) {
        radius = value
    }
}
