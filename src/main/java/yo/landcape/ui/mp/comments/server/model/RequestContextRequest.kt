/*
 * Builds the body that asks where a comment stands; it carries only the comment's hex id and no
 * commenter token.
 */
package yo.landcape.ui.mp.comments.server.model

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class RequestContextRequest {
    /**
     * The comment's hex id.
     */
    var commentId: String = ""

    fun toJson(): JsonObject = buildJsonObject {
        put("commentId", commentId)
    }
}
