/*
 * Reads the banned-commenter list. The commenters key must hold an array of objects even when
 * success is false, or fromJson throws SerializationException.
 */
package yo.landcape.ui.mp.comments.server.model

import kotlinx.serialization.json.JsonObject

data class BlockedCommentersResponse(val success: Boolean, val message: String?, val commenters: List<BlockedCommenter>) {
    companion object {
        fun fromJson(json: JsonObject): BlockedCommentersResponse = BlockedCommentersResponse(
            json.boolean("success"),
            json.optString("message"),
            json.objects("commenters").map { BlockedCommenter.fromJson(it) },
        )
    }
}
