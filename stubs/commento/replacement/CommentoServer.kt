/*
 * Stands in for the comments server ("commento.<domain>", a modified Commento) that the app's
 * CommentoWebClient talks to. It keeps commenters, comments and bans in memory and listens on this
 * machine's loopback address only.
 *
 * Calls (POST, JSON body, JSON object answer {"success": true, ...}; an error answers 4xx with
 * {"success": false, "message": ...}), paths under /api/:
 *   commenter/token/new (GET or POST)  -> commenterToken of a new guest commenter
 *   commenter/self     {commenterToken} -> commenter
 *   comment/new        {commenterToken, language, spotId, text, parentId ("root" or a comment hex)} -> commentHex
 *   comment/subtreelist {commenterToken, path, parentHex} -> comments (parents first), commenters
 *   comment/delete     {commenterToken, commentHex} (the author or a moderator; replies go too)
 *   comment/context    {commentId} -> path, comments (from the top-level comment down to it)
 *   commenter/ban      {commenterToken, commenterHex, commentHex} (moderator)
 *   commenter/banned   {commenterToken} -> commenters (moderator)
 *   commenter/unban    {commenterToken, commenterHex} (moderator)
 * The one moderator's token is set at start.
 */
package commento.replacement

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.SecureRandom
import java.util.concurrent.CountDownLatch

class CommentoServer(port: Int, moderatorToken: String) {
    private class Commenter(val hex: String, val name: String, val isModerator: Boolean)

    private class Comment(
        val hex: String,
        val commenterHex: String,
        val parentHex: String,
        val path: String,
        val text: String,
        val language: String,
        val creationDate: Long,
    )

    private class ApiError(val code: Int, message: String) : Exception(message)

    private val random = SecureRandom()
    private val commentersByToken = mutableMapOf<String, Commenter>()
    private val commentersByHex = mutableMapOf<String, Commenter>()
    /** In creation order. */
    private val comments = LinkedHashMap<String, Comment>()
    /** Banned commenter hex to the comment the ban was for. */
    private val bans = LinkedHashMap<String, String?>()
    private var guestCount = 0

    private val server: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    val port: Int get() = server.address.port

    init {
        addCommenter(moderatorToken, "Moderator", true)
        server.createContext("/api/") { exchange -> handle(exchange) }
    }

    fun start() = server.start()

    fun stop() = server.stop(0)

    private fun newHex(): String = ByteArray(16).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }

    private fun addCommenter(token: String, name: String, isModerator: Boolean): Commenter {
        val commenter = Commenter(newHex(), name, isModerator)
        commentersByToken[token] = commenter
        commentersByHex[commenter.hex] = commenter
        return commenter
    }

    private fun handle(exchange: HttpExchange) {
        val (code, answer) = try {
            val call = exchange.requestURI.path.removePrefix("/api/")
            val text = exchange.requestBody.readBytes().decodeToString()
            200 to synchronized(this) { dispatch(call, exchange.requestMethod, text) }
        } catch (e: ApiError) {
            e.code to buildJsonObject {
                put("success", false)
                put("message", e.message)
            }
        }
        val bytes = answer.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun dispatch(call: String, method: String, text: String): JsonObject {
        if (call == "commenter/token/new" && (method == "GET" || method == "POST")) return newToken()
        if (method != "POST") throw ApiError(405, "POST expected")
        val body = try {
            Json.parseToJsonElement(text) as? JsonObject
        } catch (e: Exception) {
            null
        } ?: throw ApiError(400, "the body is not a JSON object")
        return when (call) {
            "commenter/self" -> self(body)
            "comment/new" -> newComment(body)
            "comment/subtreelist" -> subTreeList(body)
            "comment/delete" -> deleteComment(body)
            "comment/context" -> context(body)
            "commenter/ban" -> ban(body)
            "commenter/banned" -> bannedList(body)
            "commenter/unban" -> unban(body)
            else -> throw ApiError(404, "no such call: $call")
        }
    }

    private fun JsonObject.field(key: String): String =
        (this[key] as? JsonPrimitive)?.takeIf { it.isString }?.content ?: throw ApiError(400, "\"$key\" is missing")

    private fun commenterOf(body: JsonObject): Commenter =
        commentersByToken[body.field("commenterToken")] ?: throw ApiError(401, "unknown commenter token")

    private fun moderatorOf(body: JsonObject): Commenter =
        commenterOf(body).also { if (!it.isModerator) throw ApiError(403, "moderators only") }

    private fun commentOf(hex: String): Comment = comments[hex] ?: throw ApiError(404, "no such comment")

    private fun ok(block: kotlinx.serialization.json.JsonObjectBuilder.() -> Unit = {}) = buildJsonObject {
        put("success", true)
        block()
    }

    private fun Commenter.toJson() = buildJsonObject {
        put("commenterHex", hex)
        put("name", name)
        put("isModerator", isModerator)
    }

    private fun Comment.toJson() = buildJsonObject {
        put("commentHex", hex)
        put("commenterHex", commenterHex)
        put("parentHex", parentHex)
        put("text", text)
        put("language", language)
        put("creationDate", creationDate)
    }

    private fun newToken(): JsonObject {
        val token = newHex()
        guestCount++
        addCommenter(token, "Guest $guestCount", false)
        return ok { put("commenterToken", token) }
    }

    private fun self(body: JsonObject): JsonObject {
        val commenter = commenterOf(body)
        return ok { put("commenter", commenter.toJson()) }
    }

    private fun newComment(body: JsonObject): JsonObject {
        val commenter = commenterOf(body)
        if (commenter.hex in bans) throw ApiError(403, "the commenter is banned")
        val path = body.field("spotId")
        val parentHex = body.field("parentId")
        val text = body.field("text").trim()
        if (text.isEmpty()) throw ApiError(400, "the text is empty")
        if (parentHex != ROOT && commentOf(parentHex).path != path) throw ApiError(400, "the parent is on another page")
        val comment = Comment(newHex(), commenter.hex, parentHex, path, text, body.field("language"), System.currentTimeMillis())
        comments[comment.hex] = comment
        return ok { put("commentHex", comment.hex) }
    }

    /** The comments under [parentHex] on [path], parents before their replies. */
    private fun subTree(path: String, parentHex: String): List<Comment> {
        val children = comments.values.filter { it.path == path }.groupBy { it.parentHex }
        val result = mutableListOf<Comment>()
        fun walk(hex: String) {
            children[hex]?.forEach {
                result.add(it)
                walk(it.hex)
            }
        }
        walk(parentHex)
        return result
    }

    private fun subTreeList(body: JsonObject): JsonObject {
        val path = body.field("path")
        val parentHex = body.field("parentHex")
        if (parentHex != ROOT) commentOf(parentHex)
        val list = subTree(path, parentHex)
        return ok {
            put("comments", JsonArray(list.map { it.toJson() }))
            putJsonObject("commenters") {
                list.map { it.commenterHex }.distinct().forEach { hex -> put(hex, commentersByHex.getValue(hex).toJson()) }
            }
        }
    }

    private fun deleteComment(body: JsonObject): JsonObject {
        val commenter = commenterOf(body)
        val comment = commentOf(body.field("commentHex"))
        if (comment.commenterHex != commenter.hex && !commenter.isModerator) throw ApiError(403, "not the author")
        (subTree(comment.path, comment.hex) + comment).forEach { comments.remove(it.hex) }
        return ok()
    }

    private fun context(body: JsonObject): JsonObject {
        var comment = commentOf(body.field("commentId"))
        val thread = mutableListOf(comment)
        while (comment.parentHex != ROOT) {
            comment = commentOf(comment.parentHex)
            thread.add(0, comment)
        }
        return ok {
            put("path", comment.path)
            put("comments", JsonArray(thread.map { it.toJson() }))
        }
    }

    private fun ban(body: JsonObject): JsonObject {
        moderatorOf(body)
        val commenter = commentersByHex[body.field("commenterHex")] ?: throw ApiError(404, "no such commenter")
        if (commenter.isModerator) throw ApiError(400, "a moderator cannot be banned")
        bans[commenter.hex] = body.field("commentHex").ifEmpty { null }
        return ok()
    }

    private fun bannedList(body: JsonObject): JsonObject {
        moderatorOf(body)
        return ok {
            put("commenters", buildJsonArray {
                bans.forEach { (hex, commentHex) ->
                    add(buildJsonObject {
                        put("commenterHex", hex)
                        put("name", commentersByHex.getValue(hex).name)
                        put("commentHex", commentHex)
                    })
                }
            })
        }
    }

    private fun unban(body: JsonObject): JsonObject {
        moderatorOf(body)
        val hex = body.field("commenterHex")
        if (hex !in bans) throw ApiError(404, "the commenter is not banned")
        bans.remove(hex)
        return ok()
    }

    companion object {
        const val ROOT = "root"
        const val DEFAULT_PORT = 8765

        /** The system property, else the environment variable. */
        fun setting(property: String, env: String): String? = System.getProperty(property) ?: System.getenv(env)

        /**
         * Port: commento.port / COMMENTO_PORT (default 8765, 0 for any free one). Moderator token:
         * commento.moderatorToken / COMMENTO_MODERATOR_TOKEN, else a random one, printed.
         */
        @JvmStatic
        fun main(args: Array<String>) {
            val port = setting("commento.port", "COMMENTO_PORT")?.toInt() ?: DEFAULT_PORT
            val token = setting("commento.moderatorToken", "COMMENTO_MODERATOR_TOKEN")
                ?: SecureRandom().let { r -> ByteArray(16).also { r.nextBytes(it) } }.joinToString("") { "%02x".format(it) }
            val server = CommentoServer(port, token)
            server.start()
            println("Comments server replacement: http://commento.localhost:${server.port}/api/ (loopback only)")
            println("Moderator token: $token")
            Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
            CountDownLatch(1).await()
        }
    }
}
