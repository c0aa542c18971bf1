package rs.lib.mp.gl.ui

import rs.core.event.Signal

/**
 * Stand-in for a scrolling clip region: tells [changed] when it scrolls; [getBottomLimit] is the
 * clip's bottom edge in stage coordinates (-1 = none).
 */
open class ScrollClip {
    @JvmField
    val changed = Signal()

    private var bottomLimit: Int = -1

    fun getBottomLimit(): Int = bottomLimit
}
