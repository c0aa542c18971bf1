/*
 * Reads the unban answer; only success is required, and message stays null when the server sends
 * none.
 */
package yo.landcape.ui.mp.comments.server.model

import kotlinx.serialization.json.JsonObject

data class UnblockResponse(val success: Boolean, val message: String?) {
    companion object {
        fun fromJson(json: JsonObject): UnblockResponse = UnblockResponse(json.boolean("success"), json.optString("message"))
    }
}
