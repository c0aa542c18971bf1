package rs.lib.mp.pixi

/**
 * Stand-in for an actor's path trace drawn through a projector into a container: nothing
 * draws; it keeps its line width.
 */
open class Trace(private val projector: Any?, private val container: DisplayContainer) : Effect() {
    private var lineWidth: Float = 1f

    fun setLineWidth(value: Float) {
        lineWidth = value
    }
}
