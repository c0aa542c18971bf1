package yo.landcape.ui.mp.comments.server.model

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class PostCommentRequest {
    var language: String = ""
    var commenterToken: String = ""
    /**
     * The page the comment is on, such as "/l/abc".
     */
    var spotId: String = ""
    var text: String = ""
    /**
     * The parent comment's hex id, or "root" for a top-level comment.
     */
    var parentId: String = ""

    fun toJson(): JsonObject = buildJsonObject {
        put("language", language)
        put("commenterToken", commenterToken)
        put("spotId", spotId)
        put("text", text)
        put("parentId", parentId)
    }
}
