/*
 * Holds a commenter's hex id, name and moderator flag; fromJson throws SerializationException if
 * any of the three is missing.
 */
package yo.landcape.ui.mp.comments.server.model

import kotlinx.serialization.json.JsonObject

data class Commenter(val commenterHex: String, val name: String, val isModerator: Boolean) {
    companion object {
        fun fromJson(json: JsonObject): Commenter =
            Commenter(json.string("commenterHex"), json.string("name"), json.boolean("isModerator"))
    }
}
