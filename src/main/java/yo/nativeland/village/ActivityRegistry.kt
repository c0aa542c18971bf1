package yo.nativeland.village

import yo.lib.mp.gl.landscape.arena.ArenaEventBus
import yo.lib.mp.gl.landscape.arena.ArenaEvents

/**
 * What is going on in the village now ("grandma_bench", "fishing", "music_play" ...): the scripts
 * mark their activities active and the animals read them; listeners hear each change of an id
 * (the dog's as an ArenaEvents.Event with flags 1 for on and 0 for off, the cat's as an
 * ArenaEventBus.Event).
 */
class ActivityRegistry {
    private val active = HashSet<String>()
    private val listeners = HashMap<String, MutableList<Any>>()

    fun isActive(id: String): Boolean = id in active

    fun setActive(id: String, value: Boolean) {
        val changed = if (value) active.add(id) else active.remove(id)
        if (!changed) return
        listeners[id]?.toList()?.forEach {
            when (it) {
                is ArenaEvents.Listener -> it.onEvent(ArenaEvents.Event(id, null, if (value) 1 else 0))
                is ArenaEventBus.Listener -> it.onEvent(ArenaEventBus.Event(id))
            }
        }
    }

    fun addListener(id: String, listener: ArenaEvents.Listener) = add(id, listener)

    fun removeListener(id: String, listener: ArenaEvents.Listener) {
        listeners[id]?.remove(listener)
    }

    fun addListener(id: String, listener: ArenaEventBus.Listener) = add(id, listener)

    /** Removes [listener] from every id. */
    fun removeListener(listener: ArenaEventBus.Listener) {
        listeners.values.forEach { it.remove(listener) }
    }

    private fun add(id: String, listener: Any) {
        val list = listeners.getOrPut(id) { ArrayList() }
        if (listener !in list) list.add(listener)
    }
}
