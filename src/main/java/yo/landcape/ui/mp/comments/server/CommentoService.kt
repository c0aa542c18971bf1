/*
 * Declares the comments server's calls as Retrofit POSTs. Bodies are plain strings, so a caller
 * serializes a request model's toJson itself, and each answer comes back as a string for a
 * response model to read.
 */
package yo.landcape.ui.mp.comments.server

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The comments server's calls, relative to CommentoUrls.buildApiUrl. Each takes a JSON body and
 * answers a JSON object.
 */
interface CommentoService {
    @POST("commenter/ban")
    fun blockCommenter(@Body body: String): Call<String>

    @POST("commenter/banned")
    fun blockedCommenters(@Body body: String): Call<String>

    @POST("commenter/unban")
    fun unblockCommenter(@Body body: String): Call<String>

    @POST("commenter/self")
    fun self(@Body body: String): Call<String>

    @POST("comment/new")
    fun postComment(@Body body: String): Call<String>

    /**
     * The body comes from DeleteCommentRequest, which sends its commentHash field under the key
     * commentHex.
     */
    @POST("comment/delete")
    fun deleteComment(@Body body: String): Call<String>

    @POST("comment/subtreelist")
    fun subTreeCommentList(@Body body: String): Call<String>

    @POST("comment/context")
    fun requestContext(@Body body: String): Call<String>
}
