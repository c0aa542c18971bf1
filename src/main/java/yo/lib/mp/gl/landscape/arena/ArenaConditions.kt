package yo.lib.mp.gl.landscape.arena

import rs.core.Clock

/**
 * Named conditions of the arena ("rain" ...) that actors' scripts look up. A condition added with
 * a duration holds for that many milliseconds of clock time, then lapses; [stop] makes every
 * condition lapse at once.
 */
class ArenaConditions {
    private val entries = LinkedHashMap<String, Pair<Entry, Long>>()

    fun add(entry: Entry, durationMs: Int) {
        entries[entry.name] = entry to Clock.currentTimeMillis() + durationMs
    }

    fun contains(name: String): Boolean {
        val until = entries[name]?.second ?: return false
        if (Clock.currentTimeMillis() < until) return true
        entries.remove(name)
        return false
    }

    fun get(name: String): Entry? = if (contains(name)) entries[name]?.first else null

    fun remove(name: String) {
        entries.remove(name)
    }

    fun stop() {
        val now = Clock.currentTimeMillis()
        for (key in entries.keys.toList()) {
            entries[key] = entries.getValue(key).first to now
        }
    }

    fun clear() {
        entries.clear()
    }

    class Entry(val name: String, val value: Any?)
}
