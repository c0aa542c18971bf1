package rs.lib.mp.pixi

/**
 * Stand-in for the renderer's display container: an ordered child list (real data) with parent
 * links and name lookup. Children that get onto the stage hear doStageAdded, and
 * doStageRemoved before they leave it.
 */
open class DisplayContainer : DisplayObject() {
    private val _children = ArrayList<DisplayObject>()

    val children: List<DisplayObject>
        get() = _children

    fun addChild(child: DisplayObject) {
        addChildAt(child, _children.size)
    }

    fun addChildAt(child: DisplayObject, index: Int) {
        child.parent?.removeChild(child)
        _children.add(index.coerceIn(0, _children.size), child)
        child.parent = this
        if (isOnStage) child.dispatchStageAdded()
    }

    fun removeChild(child: DisplayObject) {
        if (!_children.contains(child)) return
        if (isOnStage) child.dispatchStageRemoved()
        _children.remove(child)
        child.parent = null
    }

    fun removeChildren() {
        for (child in _children.toList()) removeChild(child)
    }

    /** Removes every child and disposes it. */
    fun disposeChildren() {
        for (child in _children.toList()) {
            removeChild(child)
            child.dispose()
        }
    }

    fun getChildByNameOrNull(name: String): DisplayObject? = _children.firstOrNull { it.name == name }

    override fun dispatchStageAdded() {
        // Children added by doStageAdded itself hear it from addChild.
        val list = _children.toList()
        doStageAdded()
        for (child in list) child.dispatchStageAdded()
    }

    override fun dispatchStageRemoved() {
        for (child in _children.toList()) child.dispatchStageRemoved()
        doStageRemoved()
    }
}

/** The same container under the name some callers use. */
typealias DisplayObjectContainer = DisplayContainer
