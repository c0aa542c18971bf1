package rs.lib.mp.gl.actor

import rs.lib.mp.pixi.DisplayObject

/** Stand-in for the set-up of a container's depth-sorted drawing: nothing draws, so nothing is set up. */
object ActorContainerSupport {
    fun setup(container: DisplayObject) {
    }
}
