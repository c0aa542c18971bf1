package rs.core.event

import kotlin.reflect.KFunction0

/**
 * The one dispatcher behind every signal, event and observable value of the engine.
 *
 * A listener is an [EventListener], a function taking the value, or a reference to a function
 * taking nothing (`::onChange`; a lambda given to [add] always takes the value; [addListener] also
 * takes a stored `() -> Unit`).
 * Listeners are told in the order they were added; one may add or remove listeners (itself
 * included) while a dispatch runs: the dispatch goes through the listeners present at its start
 * that are still present when their turn comes. Removal finds a listener by equality, so a bound
 * reference such as `::onChange` removes what an equal reference added.
 */
open class TypedSignal<T> {

    private class Entry<T>(val key: Any, val call: (T) -> Unit, var once: Boolean)

    private val entries = ArrayList<Entry<T>>()

    fun add(listener: EventListener<T>) = put(listener, { listener.onEvent(it) }, false)

    fun add(listener: (T) -> Unit) = put(listener, listener, false)

    fun add(listener: KFunction0<Unit>) = put(listener, { listener() }, false)

    fun addListener(listener: EventListener<T>) = add(listener)

    fun addListener(listener: (T) -> Unit) = add(listener)

    /** Takes any function without arguments (a lambda literal given here takes the value). */
    fun addListener(listener: () -> Unit) = put(listener, { listener() }, false)

    /** The same as [add]. */
    fun listen(listener: (T) -> Unit) = add(listener)

    fun addCallback(listener: (T) -> Unit) = add(listener)

    fun addCallback(listener: KFunction0<Unit>) = add(listener)

    /** Adds a listener that is removed before its first call. */
    fun addOnce(listener: (T) -> Unit) = put(listener, listener, true)

    fun addOnce(listener: EventListener<T>) = put(listener, { listener.onEvent(it) }, true)

    fun remove(listener: EventListener<T>) = drop(listener)

    fun remove(listener: (T) -> Unit) = drop(listener)

    fun remove(listener: KFunction0<Unit>) = drop(listener)

    fun removeListener(listener: EventListener<T>) = drop(listener)

    fun removeListener(listener: (T) -> Unit) = drop(listener)

    fun removeListener(listener: () -> Unit) = drop(listener)

    fun removeCallback(listener: (T) -> Unit) = drop(listener)

    fun removeCallback(listener: KFunction0<Unit>) = drop(listener)

    fun removeAll() = entries.clear()

    fun has(listener: EventListener<T>): Boolean = contains(listener)

    fun has(listener: (T) -> Unit): Boolean = contains(listener)

    fun has(listener: KFunction0<Unit>): Boolean = contains(listener)

    fun hasListeners(): Boolean = entries.isNotEmpty()

    open fun dispatch(value: T) {
        if (entries.isEmpty()) return
        for (e in entries.toTypedArray()) {
            if (!entries.contains(e)) continue
            if (e.once) entries.remove(e)
            e.call(value)
        }
    }

    private fun contains(key: Any): Boolean = entries.any { it.key == key }

    private fun drop(key: Any) {
        val i = entries.indexOfFirst { it.key == key }
        if (i >= 0) entries.removeAt(i)
    }

    private fun put(key: Any, call: (T) -> Unit, once: Boolean) {
        if (contains(key)) return
        entries.add(Entry(key, call, once))
    }
}
