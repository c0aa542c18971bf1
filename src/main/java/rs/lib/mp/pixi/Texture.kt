package rs.lib.mp.pixi

/** Stand-in for a GPU texture: no pixels; valid until disposed. */
class Texture {
    private var disposed = false

    fun isValid(): Boolean = !disposed

    fun dispose() {
        disposed = true
    }
}
