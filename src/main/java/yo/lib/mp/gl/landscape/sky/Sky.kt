package yo.lib.mp.gl.landscape.sky

import rs.lib.mp.pixi.DisplayObject
import yo.lib.mp.gl.landscape.sky.lightening.Lightening

/**
 * Stand-in for the landscape's sky (clouds, lightning, rainbow): nothing is drawn; it keeps the
 * objects and what is set on them.
 */
class Sky {
    val clouds = Clouds()
    val lightening = Lightening()
    private val rainbow = Rainbow()

    fun rainbow(): Rainbow = rainbow

    class Clouds {
        val layer = CloudLayer()
    }

    class CloudLayer {
        val group = CloudGroup()
    }

    /** The clouds on show; the sky starts with [DEFAULT_COUNT] of them. */
    class CloudGroup {
        private var clouds: MutableList<Cloud> = defaultClouds()

        fun cloudAt(index: Int): Cloud = clouds[index]

        /** Shows [list] instead; null brings the sky's own clouds back. */
        fun setClouds(list: MutableList<Cloud>?) {
            clouds = list ?: defaultClouds()
        }

        private fun defaultClouds(): MutableList<Cloud> = MutableList(DEFAULT_COUNT) { Cloud() }
    }

    class Cloud : DisplayObject() {
        var pseudoZ = Float.NaN
            private set

        fun setPseudoZ(value: Float) {
            pseudoZ = value
        }
    }

    class Rainbow : DisplayObject() {
        var thickness = 0f
        var opacity = 1f
    }

    companion object {
        const val DEFAULT_COUNT = 5
    }
}

/** What holds the landscape's sky. */
class SkyHost {
    val sky = Sky()
}
