package rs.lib.mp.gl.ui

import rs.lib.mp.pixi.DisplayContainer
import rs.lib.mp.pixi.InteractionEvent
import rs.lib.mp.pixi.TouchEvent

/**
 * Stand-in for the GL UI widget base: nothing draws. It keeps its size (explicit or from its
 * content), its enabled flags and an invalid flag; [validate] runs [updateDisplay] when invalid.
 * Pointer events reach it through [getOnMotion]; the last one tells [isHit].
 */
open class InteractiveWidget : DisplayContainer() {
    /** NaN = the size follows the content. */
    var explicitWidth: Float = Float.NaN
    var explicitHeight: Float = Float.NaN

    val contentWidth: Float
        get() = width
    val contentHeight: Float
        get() = height

    var autoMirror: Boolean = true
    var forceUpdate: Boolean = false
    private var isFocusable: Boolean = false
    fun setFocusable(value: Boolean) {
        isFocusable = value
    }

    private var invalid = true
    private var enabled = true
    private var worldEnabled = true
    private var hit = false

    init {
        // Added first, so the hit is known before any other listener hears the event.
        getOnMotion().add { e: TouchEvent -> hit = hitTest(e.getX(), e.getY()) }
    }

    fun invalidate() {
        invalid = true
    }

    fun invalidateAll() {
        invalidate()
    }

    fun invalidateLayout() {
        invalidate()
    }

    override fun validate() {
        if (!invalid && !forceUpdate) return
        invalid = false
        updateDisplay()
    }

    protected open fun updateDisplay() {
    }

    /** Sets the size; [explicit] keeps it against content sizing. True when it changed. */
    fun setSize(w: Float, h: Float, explicit: Boolean): Boolean {
        if (explicit) {
            explicitWidth = w
            explicitHeight = h
        }
        if (width == w && height == h) return false
        width = w
        height = h
        invalidate()
        return true
    }

    /** The last pointer event fell on the widget. */
    fun isHit(): Boolean = hit

    fun setEnabled(value: Boolean) {
        if (enabled == value) return
        enabled = value
        onEnabledChanged(value)
    }

    open fun isDisabled(): Boolean = !enabled

    /** Called after the enabled flag changed to [value]. */
    open fun onEnabledChanged(value: Boolean) {
        invalidate()
    }

    open fun isWorldEnabled(): Boolean = worldEnabled

    open fun setWorldEnabled(value: Boolean) {
        worldEnabled = value
    }

    /** The pointer dragged the content (a scroll), so a press ends without a click. */
    open fun dragged() {
    }

    open fun onMouseUp(event: InteractionEvent) {
    }

    open fun getSkinName(): String? = null
}
