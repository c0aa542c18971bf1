package yo.nativeland.village.moroz

import rs.core.Range

/**
 * Where visitors' gifts may come down: the world X span around the village centre that the
 * Moroz ride and the Santa flight pick a landing point from.
 */
object GiftLandingArea {
    private val xRange = Range(-500f, 500f)

    @JvmStatic
    fun getXRange(): Range = xRange
}
