package yo.lib.mp.gl.landscape.parts.water.animated

import yo.lib.mp.gl.landscape.core.LandscapePart

/** Stand-in for the pond's moving water (frozen in the WINTER mode). Nothing is drawn. */
class AnimatedWaterPart : LandscapePart("water") {
    var mode = Mode.SUMMER
        private set

    fun setMode(value: Mode) {
        mode = value
    }

    enum class Mode {
        SUMMER, WINTER
    }
}
