package rs.core.json

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonPrimitive

/** Reads values out of JSON objects. */
object JsonUtil {

    /** The boolean under [key], or [default] when there is no object, no key or no boolean. */
    @JvmStatic
    fun getBoolean(json: JsonObject?, key: String, default: Boolean): Boolean =
        runCatching { json?.get(key)?.jsonPrimitive?.booleanOrNull }.getOrNull() ?: default
}
