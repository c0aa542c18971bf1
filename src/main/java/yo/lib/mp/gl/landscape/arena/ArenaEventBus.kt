package yo.lib.mp.gl.landscape.arena

import yo.lib.mp.gl.landscape.parts.skeleton.SpineActor

/**
 * A bus of arena events sent by actors ("book_fall" ...): listeners subscribe to event types and
 * are told in the order they subscribed. One per arena (ArenaActorState.eventBus).
 */
class ArenaEventBus {
    private val listeners = LinkedHashMap<String, MutableList<ArenaEventListener>>()

    fun addListener(type: String, listener: ArenaEventListener) {
        val list = listeners.getOrPut(type) { ArrayList() }
        if (listener !in list) list.add(listener)
    }

    /** Removes [listener] from every type. */
    fun removeListener(listener: ArenaEventListener) {
        listeners.values.forEach { it.remove(listener) }
    }

    fun dispatch(event: ArenaEvent) {
        val list = listeners[event.getType()] ?: return
        for (listener in list.toList()) {
            if (listener in list) listener.onEvent(event)
        }
    }

    /** A listener of the AnimationProvider (the activities' store) whose hook takes any value, an [Event]. */
    interface Listener : AnyEventListener

    /** An event read by its id: every AnimationProvider event. */
    interface Event {
        fun getId(): String
    }

    interface ArenaEventListener {
        fun onEvent(value: ArenaEvent)
    }

    /** An event of [type] sent by the actor [source] (null: by the arena). */
    open class ArenaEvent(private val type: String, private val source: SpineActor?) {
        fun getType(): String = type

        fun getSource(): SpineActor? = source
    }
}
