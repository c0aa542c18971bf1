package yo.landcape.ui.mp.comments.server.model

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Bans the commenter [commenterHex]; [commentHex] is the comment the ban is for. Moderators only.
 */
class BlockRequest {
    var commenterToken: String = ""
    var commenterHex: String = ""
    var commentHex: String = ""

    fun toJson(): JsonObject = buildJsonObject {
        put("commenterToken", commenterToken)
        put("commenterHex", commenterHex)
        put("commentHex", commentHex)
    }
}
