/*
 * Reads the ban call's answer: success must be a boolean or fromJson throws, and message may be
 * absent.
 */
package yo.landcape.ui.mp.comments.server.model

import kotlinx.serialization.json.JsonObject

data class BlockResult(val success: Boolean, val message: String?) {
    companion object {
        fun fromJson(json: JsonObject): BlockResult = BlockResult(json.boolean("success"), json.optString("message"))
    }
}
