package yo.lib.mp.gl.landscape.parts.wind

import yo.lib.mp.gl.landscape.context.LandscapeContext

/**
 * Stand-in for the wind that sways plants and drives the wind sound: it keeps the context it is
 * set up with and its play state.
 */
class WindModel {
    var context: LandscapeContext? = null
        private set
    var isPlay = false
        private set
    var isDisposed = false
        private set

    fun setup(context: LandscapeContext) {
        this.context = context
    }

    fun setPlay(value: Boolean) {
        isPlay = value
    }

    fun dispose() {
        isDisposed = true
        context = null
    }
}
