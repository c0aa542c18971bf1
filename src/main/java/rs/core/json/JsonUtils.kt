package rs.core.json

import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

object JsonUtils {
    private val NUMBER = Regex("-?(0|[1-9][0-9]*)(\\.[0-9]+)?([eE][+-]?[0-9]+)?")

    fun toJsonString(element: JsonElement): String = Json.encodeToString(JsonElement.serializer(), element)

    /**
     * Throws SerializationException when the text is not JSON. The parser takes an unquoted word
     * such as `<html>` for a value, so such words are refused here.
     */
    fun parse(text: String): JsonElement = Json.parseToJsonElement(text).also { check(it) }

    private fun check(element: JsonElement) {
        when (element) {
            is JsonObject -> element.values.forEach { check(it) }
            is JsonArray -> element.forEach { check(it) }
            JsonNull -> Unit
            is JsonPrimitive -> if (!element.isString && element.content != "true" && element.content != "false" && !NUMBER.matches(element.content)) {
                throw SerializationException("not a JSON value: ${element.content}")
            }
        }
    }
}
