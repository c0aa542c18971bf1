package rs.lib.mp.ui.layout

import rs.lib.mp.ui.LayoutContainer

/**
 * Children side by side from the left, in order; the container is as tall as the tallest.
 * [alignment] is kept (a bit set of edges, unused by the stand-in).
 */
class RowLayout : Layout() {
    var alignment: Int = 0

    override fun apply(container: LayoutContainer) {
        var x = 0f
        var h = 0f
        for (child in container.children) {
            child.x = x
            x += child.width
            h = maxOf(h, child.height)
        }
        container.height = h
    }
}
