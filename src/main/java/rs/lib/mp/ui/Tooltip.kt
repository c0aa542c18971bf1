package rs.lib.mp.ui

import rs.lib.mp.gl.ui.Fonts
import rs.lib.mp.pixi.DisplayContainer
import rs.lib.mp.pixi.font.TextField
import rs.lib.mp.pixi.font.TextFields
import rs.lib.mp.pixi.font.TextStyle

/**
 * Stand-in for a tooltip of the given skin: nothing draws. It holds a text field; [validate]
 * sizes it to the text, [show] makes it visible. [setHideDelay] is kept.
 */
open class Tooltip(private val skinName: String) : DisplayContainer() {
    private var textField: TextField? = null
    private var hideDelay = 0

    fun isInitialized(): Boolean = textField != null

    fun init() {
        val tf = TextFields.create(TextStyle(Fonts.defaultFont(), 14))
        addChild(tf)
        textField = tf
    }

    fun setHideDelay(ms: Int) {
        hideDelay = ms
    }

    fun setText(value: String) {
        checkNotNull(textField).setText(value)
    }

    override fun validate() {
        val tf = textField ?: return
        width = tf.width
        height = tf.height
    }

    fun show() {
        isVisible = true
    }
}
