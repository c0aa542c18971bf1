package rs.lib.mp.pixi

/** Stand-in for a vector shape (a filled disc of [size]): nothing draws; it keeps what is set. */
open class Graphics : DisplayObject() {
    var size: Float = 0f
}
