/*
 * Reads the post call's answer. commentHex is optional, so a caller must handle null even when
 * success is true.
 */
package yo.landcape.ui.mp.comments.server.model

import kotlinx.serialization.json.JsonObject

data class PostCommentResponse(val success: Boolean, val message: String?, val commentHex: String?) {
    companion object {
        fun fromJson(json: JsonObject): PostCommentResponse =
            PostCommentResponse(json.boolean("success"), json.optString("message"), json.optString("commentHex"))
    }
}
