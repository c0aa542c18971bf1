package rs.lib.mp.spine

import rs.lib.mp.pixi.Renderer

/** Stand-in for the native skeletal-animation runtime of a renderer: holds nothing native. */
class RsSpineManager(val renderer: Renderer) {
    var isDisposed: Boolean = false
        private set

    fun dispose() {
        isDisposed = true
    }
}
