/*
 * Holds one comment as the server sends it. fromJson requires every field but language, and
 * creationDate must be a JSON number that fits in a Long.
 */
package yo.landcape.ui.mp.comments.server.model

import kotlinx.serialization.json.JsonObject

data class Comment(
    val commentHex: String,
    val commenterHex: String,
    /**
     * "root" for a top-level comment.
     */
    val parentHex: String,
    val text: String,
    val language: String?,
    val creationDate: Long,
) {
    companion object {
        fun fromJson(json: JsonObject): Comment = Comment(
            json.string("commentHex"),
            json.string("commenterHex"),
            json.string("parentHex"),
            json.string("text"),
            json.optString("language"),
            json.long("creationDate"),
        )
    }
}
