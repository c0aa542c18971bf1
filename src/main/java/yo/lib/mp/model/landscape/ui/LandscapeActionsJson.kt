/*
 * Builds LandscapeActions from a parsed manifest object and keeps the order of the categories and
 * their actions. Required keys are read with getValue, so a missing "categories", "actions", "id"
 * or "icon" throws NoSuchElementException.
 */
package yo.lib.mp.model.landscape.ui

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import yo.lib.mp.model.landscape.LandscapeActions

/**
 * Reads the "actions" part of a landscape manifest:
 * `{"categories":[{"id":..,"icon":..,"actions":[{"id":..,"paid":true,"development":true,"argument":..}]}]}`
 * ("paid" and "development" default to false, "argument" to none).
 */
object LandscapeActionsJson {
    fun read(json: JsonObject): LandscapeActions {
        val categories = json.getValue("categories").jsonArray.map { item ->
            val category = item.jsonObject
            val actions = category.getValue("actions").jsonArray.map {
                val action = it.jsonObject
                // An action without "paid" or "development" gets false for that flag, and one
                // without "argument" gets null.
                LandscapeAction(
                    action.getValue("id").jsonPrimitive.content,
                    action["paid"]?.jsonPrimitive?.boolean ?: false,
                    action["development"]?.jsonPrimitive?.boolean ?: false,
                    action["argument"]?.jsonPrimitive?.content,
                )
            }
            // Each category is built only after its whole action list has been read.
            LandscapeActionCategory(category.getValue("id").jsonPrimitive.content, category.getValue("icon").jsonPrimitive.content, actions)
        }
        return LandscapeActions(categories)
    }
}
