package yo.lib.mp.gl.landscape.core

import rs.lib.mp.pixi.DisplayContainer

/** A part made of other parts (a hill with its houses), its assets under [path] when given. */
open class LandscapePartContainer @JvmOverloads constructor(id: String? = null, val path: String? = null) : LandscapePart(id) {
    /** How the landscape is seen. */
    fun getView(): ActorContext = landscape.getActorContext()

    fun getVectorScale(): Float = getView().getVectorScale()

    /** The display container the part's content goes into. */
    fun getContentContainer(): DisplayContainer = container
}
