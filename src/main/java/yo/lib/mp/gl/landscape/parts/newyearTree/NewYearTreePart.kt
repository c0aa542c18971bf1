package yo.lib.mp.gl.landscape.parts.newyearTree

import yo.lib.mp.gl.landscape.core.LandscapePart

/**
 * Stand-in for the decorated New Year tree at [distance], drawn from asset [id] (with an optional
 * lights asset). Nothing is drawn; it keeps what is set on it.
 */
class NewYearTreePart(distance: Float, id: String, val lightsId: String?) : LandscapePart(id) {
    var posX = 0f
    var posY = 0f
    var scale = 1f

    /** The tree's scale under the name the landscape sets it by. */
    var treeScale: Float
        get() = scale
        set(value) {
            scale = value
        }

    init {
        setDistance(distance)
    }

    fun setPositionX(value: Float) {
        posX = value
    }

    fun setPositionY(value: Float) {
        posY = value
    }
}
