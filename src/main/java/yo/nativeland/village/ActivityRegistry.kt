package yo.nativeland.village

/**
 * What is going on in the village now ("grandma_bench", "fishing", "music_play" ...): the scripts
 * mark their activities active and the animals read them; listeners hear each change of an id.
 */
class ActivityRegistry {
    private val active = HashSet<String>()
    private val listeners = HashMap<String, MutableList<(Boolean) -> Unit>>()

    fun isActive(id: String): Boolean = id in active

    fun setActive(id: String, value: Boolean) {
        val changed = if (value) active.add(id) else active.remove(id)
        if (changed) listeners[id]?.toList()?.forEach { it(value) }
    }

    fun addListener(id: String, listener: (Boolean) -> Unit) {
        listeners.getOrPut(id) { ArrayList() }.add(listener)
    }

    fun removeListener(listener: (Boolean) -> Unit) {
        listeners.values.forEach { it.remove(listener) }
    }
}
