package yo.lib.mp.model.landscape

import kotlinx.serialization.json.JsonObject
import rs.core.Clock
import rs.core.event.TypedSignal

/**
 * The stored record of one landscape: its manifest, the custom settings the user made
 * (customJson) and named timestamps (e.g. when an action was unlocked). Changes are collected and
 * sent on [onChange] by [apply].
 */
class LandscapeInfo(
    val id: String,
    private val manifest: LandscapeManifest,
    private var customJson: JsonObject? = null,
) {
    private val timestamps = HashMap<String, Long>()
    private val changedKeys = LinkedHashSet<String>()

    val onChange = TypedSignal<LandscapeInfoDelta>()

    fun getManifest(): LandscapeManifest = manifest

    fun getCustomJson(): JsonObject? = customJson

    /** A flag of the custom settings; false when absent. */
    fun getBoolean(key: String): Boolean =
        (customJson?.get(key) as? kotlinx.serialization.json.JsonPrimitive)?.content == "true"

    fun setCustomJson(value: JsonObject?) {
        customJson = value
        changedKeys.add(CUSTOM_JSON)
    }

    /** The timestamp stored under [key], in GMT milliseconds; 0 when none is stored. */
    fun getTimestamp(key: String): Long = timestamps[key] ?: 0L

    /** Stores the clock's current time under [key]. */
    fun setGmtTimestamp(key: String) {
        timestamps[key] = Clock.currentTimeMillis()
        changedKeys.add(key)
    }

    /** Forgets the timestamp stored under [key] (getTimestamp gives 0 again). */
    fun resetTimestamp(key: String) {
        timestamps.remove(key)
        changedKeys.add(key)
    }

    /** Sends the changes made since the last apply; nothing when nothing changed. */
    fun apply() {
        if (changedKeys.isEmpty()) return
        val delta = LandscapeInfoDelta(LinkedHashSet(changedKeys))
        changedKeys.clear()
        onChange.dispatch(delta)
    }

    companion object {
        const val CUSTOM_JSON = "custom_json"
    }
}
