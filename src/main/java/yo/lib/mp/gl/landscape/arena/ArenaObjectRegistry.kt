package yo.lib.mp.gl.landscape.arena

/**
 * The objects put into the arena by name (the milk bowl ...); a blocking object keeps actors
 * from walking through its place. While it stands, its name is set on [provider] (the milk bowl reads as the
 * "milk_bowl" activity).
 */
class ArenaObjectRegistry(private val provider: AnimationProvider) {
    private val entries = LinkedHashMap<String, Entry>()

    fun add(entry: Entry) {
        entries[entry.name] = entry
        provider.send(AnimationProvider.Event(entry.name, null, isSticky = true))
    }

    fun remove(name: String) {
        entries.remove(name)
        provider.removeSticky(name)
    }

    fun get(name: String): Entry? = entries[name]

    fun contains(name: String): Boolean = entries.containsKey(name)

    class Entry(val name: String, val value: Any?, val blocking: Boolean = false)
}
