package yo.landcape.ui.mp.comments.server.model

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Lists the comments under [parentHex] ("root" for the whole page) on the page [path].
 */
class SubTreeRequest {
    var commenterToken: String = ""
    var path: String = ""
    var parentHex: String = ""

    fun toJson(): JsonObject = buildJsonObject {
        put("commenterToken", commenterToken)
        put("path", path)
        put("parentHex", parentHex)
    }
}
