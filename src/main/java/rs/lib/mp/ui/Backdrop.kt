package rs.lib.mp.ui

import rs.lib.mp.pixi.DisplayContainer
import rs.lib.mp.pixi.DisplayObject

/** Stand-in for a strip with a background skin: nothing draws; [validate] sizes the background to it. */
open class Backdrop : DisplayContainer() {
    private var background: DisplayObject? = null

    /** The theme's defaults: none in the stand-in. */
    fun setDefaults() {
    }

    fun setBackground(value: DisplayObject?) {
        background?.let { removeChild(it) }
        background = value
        if (value != null) addChildAt(value, 0)
    }

    override fun validate() {
        val b = background ?: return
        b.width = width
        b.height = height
    }
}
