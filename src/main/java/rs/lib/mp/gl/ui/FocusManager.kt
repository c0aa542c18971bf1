package rs.lib.mp.gl.ui

import rs.core.event.Signal

/** Stand-in for keyboard focus: there is no keyboard, so the focus is never shown. */
class FocusManager {
    private val onFocusVisibleChange = Signal()

    fun isFocusVisible(): Boolean = false

    fun getOnFocusVisibleChange(): Signal = onFocusVisibleChange
}
