package rs.lib.mp.gl.ui

/**
 * Stand-in for a widget's scrolling grid layout: nothing scrolls on screen. It keeps the grid's
 * measures and the scroll offset that [scrollToIndex] sets (at once, never animated).
 */
class ScrollLayout {
    var scrollable: Boolean = false
    var isAnimated: Boolean = true
    var spacing: Float = 0f
    var columns: Int = 1
    var contentWidth: Float = 0f

    /** The content is never narrower than the space it is shown in. */
    val minWidth: Float
        get() = availableWidth

    /** Scrolls only while animated, which the stand-in never is. */
    val isScrolling: Boolean
        get() = false

    var scrollX: Float = 0f
        private set

    private var layoutName: String? = null
    private var clipped = false
    private var rowCount = 0
    private var cellWidth = 0f
    private var availableWidth = 0f

    fun setLayoutName(value: String) {
        layoutName = value
    }

    fun setClipped(value: Boolean) {
        clipped = value
    }

    fun setRowCount(value: Int) {
        rowCount = value
    }

    fun setCellWidth(value: Float) {
        cellWidth = value
    }

    fun setAvailableWidth(value: Float) {
        availableWidth = value
    }

    /** Scrolls so that cell [index] starts the view, as far as the content allows. */
    fun scrollToIndex(index: Int) {
        if (!scrollable || index < 0) return
        val max = (contentWidth - availableWidth).coerceAtLeast(0f)
        scrollX = (index * (cellWidth + spacing)).coerceIn(0f, max)
    }
}
