/*
 * Typed readers over a JsonObject that the response models combine in fromJson. The optional
 * readers return null for an absent key, and the required ones build on them and turn that null
 * into an exception.
 */
package yo.landcape.ui.mp.comments.server.model

import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.longOrNull

// Readers for the response models. A missing key or a value of the wrong kind throws
// SerializationException, which the web client takes as an unparsable answer.

private fun JsonObject.primitive(key: String): JsonPrimitive? = when (val value = this[key]) {
    // JSON null counts as absent, so optString gives null both for a missing key and for an
    // explicit null.
    null, JsonNull -> null
    is JsonPrimitive -> value
    else -> throw SerializationException("\"$key\" is not a value")
}

internal fun JsonObject.optString(key: String): String? = primitive(key)?.let {
    // The value must be quoted: the number 5 under a string key throws rather than becoming "5".
    if (!it.isString) throw SerializationException("\"$key\" is not a string")
    it.content
}

internal fun JsonObject.string(key: String): String = optString(key) ?: throw SerializationException("\"$key\" is missing")

internal fun JsonObject.boolean(key: String): Boolean =
    primitive(key)?.booleanOrNull ?: throw SerializationException("\"$key\" is not a boolean")

/**
 * A fractional value such as 12.5 has no Long form, so longOrNull gives null and this throws.
 */
internal fun JsonObject.long(key: String): Long =
    primitive(key)?.longOrNull ?: throw SerializationException("\"$key\" is not a number")

internal fun JsonElement.asObject(key: String): JsonObject = this as? JsonObject ?: throw SerializationException("\"$key\" is not an object")

/**
 * Any present value that is not an object throws instead of being read as absent.
 */
internal fun JsonObject.optObject(key: String): JsonObject? = when (val value = this[key]) {
    null, JsonNull -> null
    else -> value.asObject(key)
}

/**
 * Unlike optObject, an absent or null array throws, so every list field is required. Each element
 * must be an object, and the error names the array's key.
 */
internal fun JsonObject.objects(key: String): List<JsonObject> {
    val value = this[key] as? JsonArray ?: throw SerializationException("\"$key\" is not an array")
    return value.map { it.asObject(key) }
}
