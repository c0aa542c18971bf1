package yo.landcape.ui.mp.comments.server.model

import kotlinx.serialization.json.JsonObject

/**
 * [comments] lists the sub-tree parents first; [commenters] is keyed by commenter hex.
 */
data class SubTreeResponse(
    val success: Boolean,
    val message: String?,
    val comments: List<Comment>,
    val commenters: Map<String, Commenter>,
) {
    /**
     * The domain the list came from; null for the current one.
     */
    var host: String? = null

    companion object {
        fun fromJson(json: JsonObject): SubTreeResponse = SubTreeResponse(
            json.boolean("success"),
            json.optString("message"),
            json.objects("comments").map { Comment.fromJson(it) },
            (json.optObject("commenters") ?: JsonObject(emptyMap())).mapValues { (key, value) -> Commenter.fromJson(value.asObject(key)) },
        )
    }
}
