package yo.lib.mp.gl.landscape.parts.house

import yo.lib.mp.gl.landscape.parts.StaticPart

/**
 * Stand-in for a house of a far hill (asset [id]) with the named windows that light up at night.
 * Nothing is drawn; it keeps its window names.
 */
class HousePart @JvmOverloads constructor(id: String, distance: Float, val lightsId: String? = null) : StaticPart(id, distance) {
    private val windows = ArrayList<String>()

    /** Shown whatever the time of day. */
    var alwaysVisible = false

    var isShown = true
        private set

    fun setShow(value: Boolean) {
        isShown = value
    }

    fun getWindows(): MutableList<String> = windows
}
