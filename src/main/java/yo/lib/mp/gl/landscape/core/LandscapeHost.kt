package yo.lib.mp.gl.landscape.core

import yo.lib.mp.model.landscape.LandscapeInfo

/** What levels, panels and parts need from the landscape that hosts them. */
interface LandscapeHost {
    val info: LandscapeInfo

    val projector: LandscapeProjector

    fun getActorContext(): ActorContext
}
