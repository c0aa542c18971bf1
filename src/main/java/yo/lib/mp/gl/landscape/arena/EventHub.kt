package yo.lib.mp.gl.landscape.arena

/**
 * The arena's event bus (AnimationProvider) under the names the cat scripts use: their listeners
 * are typed by the event class they read.
 */
class EventHub {
    /**
     * A listener of the AnimationProvider that reads events as [E] (EventHub.Event or
     * ArenaEvents.ArenaEvent): what it is sent arrives as ArenaEvents.ArenaEvent, a subclass of both.
     */
    interface Listener<E> : AnimationProvider.Listener {
        fun onEvent(event: E)

        @Suppress("UNCHECKED_CAST")
        override fun onEvent(event: AnimationProvider.Event) = onEvent(ArenaEvents.ArenaEvent.from(event) as E)
    }

    /** An event with an Int [value] (its flags). */
    open class Event @JvmOverloads constructor(
        name: String,
        script: ScriptArenaActor?,
        flags: Int = 0,
        isSticky: Boolean = false,
        isExclusive: Boolean = false,
    ) : AnimationProvider.Event(name, script, flags, isSticky, isExclusive) {
        @get:JvmName("valueInt")
        val value: Int
            get() = flags
    }
}
