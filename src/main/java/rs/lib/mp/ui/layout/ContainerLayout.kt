package rs.lib.mp.ui.layout

import rs.lib.mp.ui.LayoutContainer

/**
 * Children keep their places; with [fill] each takes the container's width. The container is as
 * tall as its lowest child.
 */
class ContainerLayout : Layout() {
    var fill: Boolean = false

    override fun apply(container: LayoutContainer) {
        var h = 0f
        for (child in container.children) {
            if (fill) child.width = container.width
            h = maxOf(h, child.y + child.height)
        }
        container.height = h
    }
}
