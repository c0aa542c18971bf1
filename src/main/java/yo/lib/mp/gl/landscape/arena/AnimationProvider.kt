package yo.lib.mp.gl.landscape.arena

import rs.core.task.DelayTask

/**
 * The arena's event bus: scripts post named events ("appear", "interaction_request", "fishing"
 * ...) and other scripts subscribe to the names they care about. Listeners are told in the order
 * they subscribed; a delayed event is sent that many milliseconds of clock time later. A sticky
 * event also stays set (isSet) until removeSticky.
 */
class AnimationProvider {
    private val listeners = LinkedHashMap<String, MutableList<Listener>>()
    private val sticky = LinkedHashMap<String, Event>()

    fun subscribe(name: String, listener: Listener) {
        val list = listeners.getOrPut(name) { ArrayList() }
        if (listener !in list) list.add(listener)
    }

    fun unsubscribe(name: String, listener: Listener) {
        listeners[name]?.remove(listener)
    }

    /** Removes [listener] from every name. */
    fun unsubscribeAll(listener: Listener) {
        listeners.values.forEach { it.remove(listener) }
    }

    fun unsubscribe(listener: Listener) = unsubscribeAll(listener)

    /** subscribe/unsubscribe/post under the names some scripts use. */
    fun addListener(name: String, listener: Listener) = subscribe(name, listener)

    fun removeListener(name: String, listener: Listener) = unsubscribe(name, listener)

    fun removeListener(listener: Listener) = unsubscribeAll(listener)

    fun dispatch(event: Event) = post(event)

    @JvmOverloads
    fun post(event: Event, delayMs: Long = 0L) {
        if (delayMs <= 0L) {
            send(event)
            return
        }
        val task = DelayTask(delayMs)
        task.setOnFinishCallbackFun { if (!task.isCancelled) send(event) }
        task.start()
    }

    fun send(event: Event) {
        if (event.isSticky) sticky[event.name] = event
        val list = listeners[event.name] ?: return
        for (listener in list.toList()) {
            if (listener in list) listener.onEvent(event)
        }
    }

    /** Whether a sticky event of this name is set. */
    fun isSet(name: String): Boolean = sticky.containsKey(name)

    /** Whether the activity [id] goes on now (its sticky event is set): what the animals read. */
    fun isActive(id: String): Boolean = isSet(id)

    fun removeSticky(name: String) {
        sticky.remove(name)
    }

    fun interface Listener {
        fun onEvent(event: Event)
    }

    /** A named event sent by [script] (or by the arena when null), with free [flags]. */
    open class Event @JvmOverloads constructor(
        val name: String,
        val script: ScriptArenaActor?,
        val flags: Int = 0,
        val isSticky: Boolean = false,
        val isExclusive: Boolean = false,
    ) : ArenaEventBus.Event {
        /** The name, the sender and the flags under the names listeners read them by. */
        fun type(): String = name

        fun id(): String = name

        override fun getId(): String = name

        fun sender(): ScriptArenaActor? = script

        fun value(): Int = flags
    }
}
