package yo.lib.mp.gl.landscape.arena

/**
 * The objects put into the arena by name (the milk bowl ...); a blocking object keeps actors
 * from walking through its place.
 */
class ArenaObjectRegistry {
    private val entries = LinkedHashMap<String, Entry>()

    fun add(entry: Entry) {
        entries[entry.name] = entry
    }

    fun remove(name: String) {
        entries.remove(name)
    }

    fun get(name: String): Entry? = entries[name]

    fun contains(name: String): Boolean = entries.containsKey(name)

    class Entry(val name: String, val value: Any?, val blocking: Boolean = false)
}
