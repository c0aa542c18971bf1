package rs.lib.mp.ui.layout

import rs.lib.mp.ui.LayoutContainer

/** Places the children of a [LayoutContainer] and sizes it (stand-in layouts: plain arithmetic). */
abstract class Layout {
    abstract fun apply(container: LayoutContainer)
}
