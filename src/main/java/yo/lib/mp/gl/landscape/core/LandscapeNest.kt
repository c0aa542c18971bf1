package yo.lib.mp.gl.landscape.core

import rs.lib.mp.pixi.DisplayContainer

/** The display container a landscape's view sits in; it can pause and resume the landscape. */
class LandscapeNest(val landscape: Landscape) : DisplayContainer() {
    fun setPlay(value: Boolean) {
        landscape.setPlay(value)
    }
}
