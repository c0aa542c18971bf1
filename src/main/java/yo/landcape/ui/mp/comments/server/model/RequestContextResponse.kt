package yo.landcape.ui.mp.comments.server.model

import kotlinx.serialization.json.JsonObject

/**
 * Where a comment stands: its page [path] and [comments], the thread from the top-level comment
 * down to the comment itself.
 */
data class RequestContextResponse(val success: Boolean, val message: String?, val path: String?, val comments: List<Comment>) {
    companion object {
        fun fromJson(json: JsonObject): RequestContextResponse = RequestContextResponse(
            json.boolean("success"),
            json.optString("message"),
            json.optString("path"),
            json.objects("comments").map { Comment.fromJson(it) },
        )
    }
}
