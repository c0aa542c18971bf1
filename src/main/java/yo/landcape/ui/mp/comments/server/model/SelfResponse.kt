/*
 * Reads the self call's answer. commenter is null when the key is absent or null, but any other
 * non-object value throws.
 */
package yo.landcape.ui.mp.comments.server.model

import kotlinx.serialization.json.JsonObject

data class SelfResponse(val success: Boolean, val message: String?, val commenter: Commenter?) {
    companion object {
        fun fromJson(json: JsonObject): SelfResponse = SelfResponse(
            json.boolean("success"),
            json.optString("message"),
            json.optObject("commenter")?.let { Commenter.fromJson(it) },
        )
    }
}
