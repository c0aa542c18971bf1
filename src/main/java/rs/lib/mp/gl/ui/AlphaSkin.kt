package rs.lib.mp.gl.ui

import rs.lib.mp.pixi.DisplayObject

/**
 * Stand-in for a flat translucent button skin: nothing draws. It keeps its colour key, its
 * selected and faded flags; a faded skin shows at [getFadeAlpha].
 */
open class AlphaSkin : DisplayObject() {
    private var colorKey: String? = null
    private var selected = false
    private var faded = false
    private var fadeAlpha = 0.5f

    fun getFadeAlpha(): Float = fadeAlpha

    fun setFaded(value: Boolean) {
        faded = value
    }

    fun setSelected(value: Boolean) {
        selected = value
    }

    fun setColorKey(value: String?) {
        colorKey = value
    }
}
