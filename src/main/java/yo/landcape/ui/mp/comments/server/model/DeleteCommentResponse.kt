/*
 * Reads the delete call's answer: success is required and must be a boolean, while message is
 * optional.
 */
package yo.landcape.ui.mp.comments.server.model

import kotlinx.serialization.json.JsonObject

data class DeleteCommentResponse(val success: Boolean, val message: String?) {
    companion object {
        fun fromJson(json: JsonObject): DeleteCommentResponse = DeleteCommentResponse(json.boolean("success"), json.optString("message"))
    }
}
