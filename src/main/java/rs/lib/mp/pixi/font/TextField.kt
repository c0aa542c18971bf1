package rs.lib.mp.pixi.font

import rs.lib.mp.pixi.DisplayObject

/**
 * Stand-in for a text field: no glyphs are drawn. Its size follows the text with a fixed
 * measure: each character is half the font size wide and a line is the font size tall.
 */
open class TextField(val style: TextStyle) : DisplayObject() {
    private var text: String = ""

    init {
        height = style.size.toFloat()
    }

    fun getText(): String = text

    fun setText(value: String) {
        text = value
        width = value.length * style.size / 2f
    }
}
