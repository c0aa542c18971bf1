package rs.lib.mp.gl.ui

import rs.core.thread.ThreadController
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.TouchEvent
import rs.lib.mp.ui.LayoutContainer
import rs.lib.mp.ui.layout.ContainerLayout

/**
 * Stand-in for the GL UI widget that shows its content through a scrolling [layout]: nothing
 * draws or scrolls on screen. [contentContainer] holds the content; [doInit] runs once, when the
 * widget first gets onto the stage; pointer events that [onTouchEvent] handles are consumed.
 */
open class LayoutWidget : InteractiveWidget() {
    val contentContainer = LayoutContainer(ContainerLayout())
    val layout = ScrollLayout()
    var isClickable: Boolean = false
    val threadController: ThreadController
        get() = ThreadController.main

    var content: DisplayObject? = null
        set(value) {
            field?.let { contentContainer.removeChild(it) }
            field = value
            if (value != null) contentContainer.addChild(value)
            invalidateLayout()
        }

    private var initialized = false

    init {
        addChild(contentContainer)
        getOnMotion().add { e: TouchEvent ->
            if (onTouchEvent(e)) e.consumed = true
        }
    }

    protected open fun doInit() {
    }

    override fun doStageAdded() {
        if (!initialized) {
            initialized = true
            doInit()
        }
        super.doStageAdded()
    }

    /** True when the event is handled here: the widget takes pointers and the event hit it. */
    open fun onTouchEvent(e: TouchEvent): Boolean = isInteractive && isHit()
}
