package yo.lib.mp.gl.landscape.parts

/** Stand-in for a far hill (asset [id]) of the given size. Nothing is drawn. */
class HillPart(id: String, distance: Float) : StaticPart(id, distance) {
    var size = 0f
        private set

    fun setSize(value: Float) {
        size = value
    }
}
