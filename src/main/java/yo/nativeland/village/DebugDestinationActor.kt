/*
 * Defines a landscape actor drawn as a half-transparent circle of radius 5, named
 * "debugDestination", placed in the host's actor context.
 */
package yo.nativeland.village

import rs.lib.mp.pixi.Circle
import yo.lib.mp.gl.landscape.actor.LandscapeActor
import yo.lib.mp.gl.landscape.core.LandscapeHost

class DebugDestinationActor(landscape: LandscapeHost) : LandscapeActor(
    landscape.getActorContext(), Circle().apply {
        setColor(0x4E8C)
        setAlpha(0.5f)
        setRadius(5f)
    }
) {
    init {
        name = "debugDestination"
    }
}
