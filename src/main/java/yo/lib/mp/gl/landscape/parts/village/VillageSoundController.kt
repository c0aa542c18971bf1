package yo.lib.mp.gl.landscape.parts.village

import yo.lib.mp.gl.landscape.context.LandscapeContext
import yo.lib.mp.gl.landscape.parts.wind.WindModel

/**
 * Stand-in for the village's ambient sounds (birds, wind, rain by the context and the wind): no
 * audio; it keeps whether it was started and its play state.
 */
class VillageSoundController(val context: LandscapeContext, val windModel: WindModel) {
    var isStarted = false
        private set
    var isPlay = false
        private set
    var isDisposed = false
        private set

    fun start() {
        isStarted = true
    }

    fun setPlay(value: Boolean) {
        isPlay = value
    }

    fun dispose() {
        isDisposed = true
    }
}
