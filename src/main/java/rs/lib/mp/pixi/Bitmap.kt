package rs.lib.mp.pixi

/** Stand-in for a textured bitmap: nothing draws; it has a fixed texture size (32×32). */
open class Bitmap : DisplayObject() {
    init {
        width = 32f
        height = 32f
    }
}
