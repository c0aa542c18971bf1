package yo.lib.mp.gl.landscape.parts.eggHunt

import rs.lib.mp.pixi.DisplayContainer
import yo.lib.mp.gl.landscape.actor.LandscapeActor
import yo.lib.mp.gl.landscape.core.ActorContext
import yo.lib.mp.model.landscape.eggHunt.Egg

/**
 * Stand-in for a hidden egg of the egg hunt placed in a landscape: an actor with an empty
 * picture; it keeps its egg and its distance.
 */
class EggActor(val egg: Egg, view: ActorContext) : LandscapeActor(view, DisplayContainer()) {
    var distanceMeters = Float.NaN

    /** Puts the egg into [container] at screen [x], [y]; it stays there, not projected from a world place. */
    fun attach(container: DisplayContainer, x: Float, y: Float) {
        isProjected = false
        this.x = x
        this.y = y
        container.addChild(this)
    }
}
