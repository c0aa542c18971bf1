/*
 * An example run of the app's CommentoWebClient against the comments server replacement
 * (CommentoServer, started beforehand): a guest posts and lists comments, a moderator bans and
 * unbans the guest, and the guest deletes a comment. The moderator token is the server's:
 * commento.moderatorToken / COMMENTO_MODERATOR_TOKEN. The client finds the server through
 * yo.domain / YO_DOMAIN (default localhost:8765) and yo.server.scheme / YO_SERVER_SCHEME.
 */
package commento.replacement

import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.Request
import rs.core.json.JsonUtils
import rs.core.net.HttpClientProvider
import yo.landcape.ui.mp.comments.server.CommentoUrls
import yo.landcape.ui.mp.comments.server.CommentoWebClient

object CommentoExample {
    /** The client has no call for a new token, so the example asks for one by the URL the app builds. */
    private fun newToken(): String {
        val request = Request.Builder().url(CommentoUrls.newTokenUrl()).build()
        HttpClientProvider.getClient().newCall(request).execute().use { response ->
            check(response.isSuccessful) { "no token: HTTP ${response.code}" }
            return JsonUtils.parse(response.body!!.string()).jsonObject.getValue("commenterToken").jsonPrimitive.content
        }
    }

    @JvmStatic
    fun main(args: Array<String>) {
        val moderator = CommentoServer.setting("commento.moderatorToken", "COMMENTO_MODERATOR_TOKEN")
            ?: error("set commento.moderatorToken (or COMMENTO_MODERATOR_TOKEN) to the server's moderator token")
        val client = CommentoWebClient()
        val page = CommentoUrls.landscapePath("example")
        val guest = newToken()
        val guestHex = client.fetchSelf(guest)!!.commenter!!.commenterHex
        println("guest: $guestHex")

        val first = client.postComment(guest, page, "What a view!", CommentoServer.ROOT)!!.commentHex!!
        val reply = client.postComment(guest, page, "And the snow!", first)!!.commentHex!!
        println("posted $first and its reply $reply")
        client.subTreeCommentList(guest, page, CommentoServer.ROOT, null)!!.comments.forEach {
            println("  listed ${it.commentHex} under ${it.parentHex}: ${it.text}")
        }
        println("context of the reply: " + client.requestContext(reply, CommentoUrls.host!!)!!.comments.map { it.text })

        println("ban: " + client.banCommenter(moderator, guestHex, reply, null))
        println("banned list: " + client.banUserList(moderator)!!.commenters)
        println("post while banned: " + client.postComment(guest, page, "Hello?", CommentoServer.ROOT))
        println("unban: " + client.unblockCommenter(moderator, guestHex))
        println("banned list: " + client.banUserList(moderator)!!.commenters)

        println("delete: " + client.deleteComment(guest, first, null))
        println("left on the page: " + client.subTreeCommentList(guest, page, CommentoServer.ROOT, null)!!.comments.size)
    }
}
