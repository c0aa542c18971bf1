package rs.lib.mp.gl.ui

import rs.lib.mp.pixi.font.Font

/** The UI's fonts (stand-in: named faces without glyphs). */
object Fonts {
    private val default = Font("default")

    fun defaultFont(): Font = default
}
