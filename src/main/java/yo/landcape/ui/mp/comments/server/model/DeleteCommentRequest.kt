/*
 * Builds the body that deletes one comment for the token's commenter.
 */
package yo.landcape.ui.mp.comments.server.model

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class DeleteCommentRequest {
    var commenterToken: String = ""
    /**
     * The comment's hex id.
     */
    var commentHash: String = ""

    fun toJson(): JsonObject = buildJsonObject {
        put("commenterToken", commenterToken)
        // The Kotlin name and the wire key differ, so renaming either one changes what the server
        // receives.
        put("commentHex", commentHash)
    }
}
