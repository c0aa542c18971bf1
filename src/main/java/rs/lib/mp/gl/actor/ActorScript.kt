package rs.lib.mp.gl.actor

import rs.lib.mp.script.Script

/** A script that drives an [actor]. */
open class ActorScript(actor: Actor?) : Script() {

    private var _actor: Actor? = actor

    /** The driven actor; reading it before one is set throws (see [hasActor]). */
    open var actor: Actor
        get() = _actor ?: throw IllegalStateException("script has no actor")
        set(value) {
            _actor = value
        }

    fun hasActor(): Boolean = _actor != null

    /** Sets the driven actor. */
    fun attach(actor: Actor) {
        this.actor = actor
    }
}
