/*
 * Builds the body that asks who holds the token; the token is fixed at construction.
 */
package yo.landcape.ui.mp.comments.server.model

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class SelfRequest(val commenterToken: String) {
    fun toJson(): JsonObject = buildJsonObject {
        put("commenterToken", commenterToken)
    }
}
