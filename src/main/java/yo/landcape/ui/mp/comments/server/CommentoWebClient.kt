/*
 * Sends the comment server's API calls synchronously through Retrofit services and turns their
 * JSON replies into model objects. Each public call builds a request model, serializes it to a
 * JSON string, executes it and logs the status code. It returns null on an HTTP error, an empty
 * body or a SerializationException. serviceFor builds one service per domain and caches it, and
 * the service built most recently is kept as the current one, which calls without a domain
 * argument use. The constructor builds the service for the configured host first, so a current
 * service exists before any call.
 */
package yo.landcape.ui.mp.comments.server

import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder
import kotlinx.serialization.json.JsonObject
import okhttp3.MediaType.Companion.toMediaType
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory
import rs.core.json.JsonUtils
import rs.core.locale.LocaleSettings
import rs.core.net.HttpClientProvider
import yo.core.server.ServerConfig
import yo.landcape.ui.mp.comments.server.model.BlockRequest
import yo.landcape.ui.mp.comments.server.model.BlockResult
import yo.landcape.ui.mp.comments.server.model.BlockedCommentersRequest
import yo.landcape.ui.mp.comments.server.model.BlockedCommentersResponse
import yo.landcape.ui.mp.comments.server.model.DeleteCommentRequest
import yo.landcape.ui.mp.comments.server.model.DeleteCommentResponse
import yo.landcape.ui.mp.comments.server.model.PostCommentRequest
import yo.landcape.ui.mp.comments.server.model.PostCommentResponse
import yo.landcape.ui.mp.comments.server.model.RequestContextRequest
import yo.landcape.ui.mp.comments.server.model.RequestContextResponse
import yo.landcape.ui.mp.comments.server.model.SelfRequest
import yo.landcape.ui.mp.comments.server.model.SelfResponse
import yo.landcape.ui.mp.comments.server.model.SubTreeRequest
import yo.landcape.ui.mp.comments.server.model.SubTreeResponse
import yo.landcape.ui.mp.comments.server.model.UnblockRequest
import yo.landcape.ui.mp.comments.server.model.UnblockResponse
import yo.landcape.ui.mp.comments.util.Logger

class CommentoWebClient {
    /**
     * Current service, assigned by initDefaultService and whenever serviceFor builds a service for
     * a domain not yet cached. It is used as is when no domain is given.
     */
    private lateinit var webService: CommentoService
    /**
     * Keyed by domain string, so each domain's Retrofit service is built at most once per client
     * instance.
     */
    private val webServiceCache = mutableMapOf<String, CommentoService>()

    /**
     * Has to run before any call, because a null domain in serviceFor reads the lateinit
     * webService, which throws if it is still unset.
     */
    init {
        initDefaultService()
    }

    /**
     * Applies to the JSON converter built in serviceFor, which skips unknown keys and accepts
     * non-strict JSON.
     */
    private fun configureJson(builder: JsonBuilder) {
        builder.ignoreUnknownKeys = true
        builder.isLenient = true
    }

    fun banCommenter(token: String, commenterHex: String, commentHex: String, domain: String?) : BlockResult? {
        val webService = serviceFor(domain)
        val request = BlockRequest().apply {
            commenterToken = token
            this.commenterHex = commenterHex
            this.commentHex = commentHex
        }
        // The request model is turned into a JSON string by JsonUtils and sent as the raw body.
        val json = JsonUtils.toJsonString(request.toJson())
        // execute() blocks the calling thread, and network IOExceptions propagate to the caller,
        // so only HTTP errors and parse failures become null.
        val response = webService.blockCommenter(body = json).execute()
        Logger.log(TAG, "blockCommenter: response code=${response.code()}")
        if (!response.isSuccessful) {
            // errorBody().string() consumes the error body, so it is read only this once, for the
            // log.
            response.errorBody()?.let {
                Logger.log(TAG, "blockCommenter: error ${it.string()}")
            }
            return null
        }
        // A successful reply with no body also yields null.
        return response.body()?.let {
            try {
                // The cast expects the reply to be a JSON object, and only SerializationException
                // is turned into null here.
                BlockResult.fromJson(JsonUtils.parse(it) as JsonObject)
            } catch (e: SerializationException) {
                Logger.error(TAG, "blockCommenter: error parsing response")
                null
            }
        }
    }

    /**
     * No domain argument, so this goes to whichever service is current: the configured host's, or
     * the one for the domain most recently first passed to serviceFor.
     */
    fun banUserList(token: String): BlockedCommentersResponse? {
        val request = BlockedCommentersRequest().apply { commenterToken = token }
        val json = JsonUtils.toJsonString(request.toJson())
        val response = webService.blockedCommenters(body = json).execute()
        Logger.log(TAG, "blockedCommenters: response code=${response.code()}")
        if (!response.isSuccessful) {
            response.errorBody()?.let {
                Logger.log(TAG, "blockedCommenters: error ${it.string()}")
            }
            return null
        }
        return response.body()?.let {
            try {
                BlockedCommentersResponse.fromJson(JsonUtils.parse(it) as JsonObject)
            } catch (e: SerializationException) {
                Logger.error(TAG, "blockedCommenters: error parsing response")
                null
            }
        }
    }

    fun deleteComment(token: String, commentHex: String, domain: String?): DeleteCommentResponse? {
        val webService = serviceFor(domain)
        // The comment's hex id is sent in the request's commentHash field.
        val request = DeleteCommentRequest().apply {
            this.commenterToken = token
            this.commentHash = commentHex
        }
        val json = JsonUtils.toJsonString(request.toJson())
        val response = webService.deleteComment(body = json).execute()
        Logger.log(TAG, "deleteComment: response code=${response.code()}")
        if (!response.isSuccessful) {
            response.errorBody()?.let {
                Logger.log(TAG, "deleteComment: error ${it.string()}")
            }
            return null
        }
        return response.body()?.let {
            try {
                DeleteCommentResponse.fromJson(JsonUtils.parse(it) as JsonObject)
            } catch (e: SerializationException) {
                Logger.error(TAG, "deleteComment: error parsing response")
                null
            }
        }
    }

    fun postComment(token: String, path: String, comment: String, parentCommentHex: String, domain: String? = null): PostCommentResponse? {
        val webService = serviceFor(domain)
        val request = PostCommentRequest().apply {
            // checkNotNull throws IllegalStateException if no locale is set, before any request is
            // sent, and otherwise the server receives the current locale's language code.
            this.language = LocaleSettings.toLanguageCode(checkNotNull(LocaleSettings.getLocale()))
            this.commenterToken = token
            // The path argument is sent as the spot id, and parentCommentHex as the parent id of
            // the new comment.
            this.spotId = path
            this.text = comment
            this.parentId = parentCommentHex
        }
        val json = JsonUtils.toJsonString(request.toJson())
        val response = webService.postComment(body = json).execute()
        Logger.log(TAG, "postComment: response code=${response.code()}")
        if (!response.isSuccessful) {
            response.errorBody()?.let {
                Logger.log(TAG, "postComment: error ${it.string()}")
            }
            return null
        }
        return response.body()?.let {
            try {
                PostCommentResponse.fromJson(JsonUtils.parse(it) as JsonObject)
            } catch (e: SerializationException) {
                Logger.error(TAG, "postComment: error parsing response")
                null
            }
        }
    }

    fun requestContext(commentHex: String, domain: String): RequestContextResponse? {
        // The domain is non-null here, so the request always goes to that domain's service, and
        // only the comment id is sent, without a token.
        val webService = serviceFor(domain)
        val request = RequestContextRequest().apply { this.commentId = commentHex }
        val json = JsonUtils.toJsonString(request.toJson())
        val response = webService.requestContext(body = json).execute()
        Logger.log(TAG, "requestContext: response code=${response.code()}")
        if (!response.isSuccessful) {
            response.errorBody()?.let {
                Logger.log(TAG, "requestContext: error ${it.string()}")
            }
            return null
        }
        return response.body()?.let {
            try {
                RequestContextResponse.fromJson(JsonUtils.parse(it) as JsonObject)
            } catch (e: SerializationException) {
                Logger.error(TAG, "requestContext: error parsing response")
                null
            }
        }
    }

    // A null domain gives the current service; a new domain's service is cached and becomes the current one
    fun serviceFor(domain: String?) : CommentoService {
        if (domain == null) return webService
        // Example: with "a.org" current, serviceFor("b.org") builds, caches and makes the b.org
        // service current. A later serviceFor("a.org") returns the cached a.org service without
        // making it current again.
        return webServiceCache[domain] ?: run {
            val json = Json { configureJson(this) }
            val contentType = "application/json".toMediaType()
            val client = HttpClientProvider.getClient()
            val url = CommentoUrls.buildApiUrl(domain)
            // The scalars converter is added first, so Retrofit passes String bodies through
            // unchanged, and other types fall to the JSON converter. The base URL ends in "/api/",
            // which satisfies Retrofit's trailing-slash requirement.
            val webService = Retrofit.Builder()
                .client(client)
                .baseUrl(url)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(json.asConverterFactory(contentType))
                .build()
                .create(CommentoService::class.java)
            // Assigning this.webService here is what makes a newly built service current. The
            // local val shadows the property, hence the explicit this.
            webService.also {
                this.webService = it
                webServiceCache[domain] = it
            }
        }
    }

    /**
     * Uses the current service, like banUserList and unblockCommenter.
     */
    fun fetchSelf(token: String): SelfResponse? {
        val request = SelfRequest(token)
        val json = JsonUtils.toJsonString(request.toJson())
        val response = webService.self(body = json).execute()
        Logger.log(TAG, "self: response code=${response.code()}")
        if (!response.isSuccessful) {
            response.errorBody()?.let {
                Logger.log(TAG, "self: error ${it.string()}")
            }
            return null
        }
        return response.body()?.let {
            try {
                SelfResponse.fromJson(JsonUtils.parse(it) as JsonObject)
            } catch (e: SerializationException) {
                Logger.error(TAG, "self: error parsing response")
                null
            }
        }
    }

    fun subTreeCommentList(token: String, path: String, parentHex: String, domain: String?): SubTreeResponse? {
        // A null domain uses the current service, and a domain not cached yet becomes current for
        // later calls.
        val webService = serviceFor(domain)
        val request = SubTreeRequest()
        request.commenterToken = token
        request.path = path
        request.parentHex = parentHex
        val json = JsonUtils.toJsonString(request.toJson())
        val response = webService.subTreeCommentList(body = json).execute()
        Logger.log(TAG, "subTreeCommentList: response code=${response.code()}")
        if (!response.isSuccessful) {
            response.errorBody()?.let {
                Logger.log(TAG, "subTreeCommentList: error ${it.string()}")
            }
            return null
        }
        return response.body()?.let {
            try {
                // Stores the domain the subtree was fetched with in host, which stays null when
                // the current service was used.
                SubTreeResponse.fromJson(JsonUtils.parse(it) as JsonObject).apply { host = domain  }
            } catch (e: SerializationException) {
                Logger.error(TAG, "subTreeCommentList: error parsing response")
                null
            }
        }
    }

    /**
     * Sends only the token and commenter id to the current service, since unlike banCommenter this
     * method has no domain parameter.
     */
    fun unblockCommenter(token: String, commenterHex: String): UnblockResponse? {
        val request = UnblockRequest().apply {
            commenterToken = token
            this.commenterHex = commenterHex
        }
        val json = JsonUtils.toJsonString(request.toJson())
        val response = webService.unblockCommenter(body = json).execute()
        Logger.log(TAG, "unblockCommenter: response code=${response.code()}")
        if (!response.isSuccessful) {
            response.errorBody()?.let {
                Logger.log(TAG, "unblockCommenter: error ${it.string()}")
            }
            return null
        }
        return response.body()?.let {
            try {
                UnblockResponse.fromJson(JsonUtils.parse(it) as JsonObject)
            } catch (e: SerializationException) {
                Logger.error(TAG, "unblockCommenter: error parsing response")
                null
            }
        }
    }

    /**
     * Resolves the configured host to a domain and assigns its service. Unlike a cached lookup
     * through serviceFor alone, this assignment makes that service current even when it was cached
     * earlier.
     */
    fun initDefaultService() {
        webService = serviceFor(ServerConfig.resolveDomain(CommentoUrls.host))
    }

    companion object {
        private const val TAG = "CommentoWebClient"
    }
}
