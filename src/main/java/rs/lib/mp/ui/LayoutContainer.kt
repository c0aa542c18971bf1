package rs.lib.mp.ui

import rs.lib.mp.pixi.DisplayContainer
import rs.lib.mp.ui.layout.Layout

/** Stand-in for a container laid out by [layout]: [validate] validates the children, then lays them out. */
open class LayoutContainer(val layout: Layout) : DisplayContainer() {
    override fun validate() {
        for (child in children) child.validate()
        layout.apply(this)
    }
}
