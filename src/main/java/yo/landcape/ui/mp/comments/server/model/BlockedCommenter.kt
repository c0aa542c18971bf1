package yo.landcape.ui.mp.comments.server.model

import kotlinx.serialization.json.JsonObject

/**
 * A banned commenter and the comment the ban was for.
 */
data class BlockedCommenter(val commenterHex: String, val name: String, val commentHex: String?) {
    companion object {
        fun fromJson(json: JsonObject): BlockedCommenter =
            BlockedCommenter(json.string("commenterHex"), json.string("name"), json.optString("commentHex"))
    }
}
