package yo.nativeland.village.grandma

import yo.lib.mp.gl.landscape.arena.AnimationProvider
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor

/**
 * The arena's events (AnimationProvider) as grandma's bench script listens to them: a typed
 * listener that is told every event as an [ArenaEvent].
 */
class ArenaEvents private constructor() {
    /** An arena event (name, sender, value, sticky). */
    open class ArenaEvent @JvmOverloads constructor(
        name: String,
        script: ScriptArenaActor?,
        flags: Int = 0,
        isSticky: Boolean = false,
    ) : AnimationProvider.Event(name, script, flags, isSticky)

    /** A listener of arena events of type [T]. */
    interface Listener<T : ArenaEvent> : AnimationProvider.Listener {
        fun onEvent(event: T)

        @Suppress("UNCHECKED_CAST")
        override fun onEvent(event: AnimationProvider.Event) {
            val typed = event as? ArenaEvent ?: ArenaEvent(event.name, event.script, event.flags, event.isSticky)
            onEvent(typed as T)
        }
    }
}
