package rs.lib.mp.gl.ui

import rs.core.event.Signal

/**
 * Stand-in for the stage's UI services: the theme (colours and alphas by key; none are set, so
 * -1 and NaN mean "no change") and the focus manager.
 */
class StageServices {
    private val focusManager = FocusManager()
    private val onThemeChange = Signal()

    fun getColor(key: String?): Int = -1

    fun getAlpha(key: String?): Float = Float.NaN

    fun getFocusManager(): FocusManager = focusManager

    fun getOnThemeChange(): Signal = onThemeChange
}
