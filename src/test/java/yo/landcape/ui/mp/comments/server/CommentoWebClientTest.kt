/*
 * Runs CommentoWebClient against a local CommentoServer on a free port. CommentoUrls.host and the
 * http scheme point at that server, and the locale is set to de_DE so posts carry a language. The
 * tests cover posting and listing sub-trees, reading the current commenter and a comment's
 * context, deleting, banning and unbanning, choosing a service per domain, and unparsable replies.
 * Refused or unreadable answers come back as null; only posting without a locale throws.
 */
package yo.landcape.ui.mp.comments.server

import com.sun.net.httpserver.HttpServer
import commento.replacement.CommentoServer
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import rs.core.json.JsonUtils
import rs.core.locale.LocaleSettings
import rs.core.net.HttpClientProvider
import java.net.InetAddress
import java.net.InetSocketAddress

class CommentoWebClientTest {
    /**
     * The server is started with this token as its moderator, so fetchSelf and the ban calls treat
     * it as one.
     */
    private val moderator = "test-moderator"
    private val page = CommentoUrls.landscapePath("abc")
    private lateinit var server: CommentoServer
    private lateinit var domain: String
    private lateinit var client: CommentoWebClient
    /**
     * The locale is global, so the value from before the test is kept here and restored in
     * tearDown.
     */
    private val locale = LocaleSettings.getLocale()

    @Before
    fun setUp() {
        // Port 0 lets the system pick a free port, which server.port then reports.
        server = CommentoServer(0, moderator).apply { start() }
        domain = "localhost:${server.port}"
        System.setProperty("yo.server.scheme", "http://")
        CommentoUrls.host = domain
        LocaleSettings.setLocale("de_DE")
        // The client is made after host is set, so its default service talks to the local server;
        // serviceFor(domain) returns that same service.
        client = CommentoWebClient()
    }

    @After
    fun tearDown() {
        server.stop()
        CommentoUrls.host = null
        LocaleSettings.setLocale(locale)
    }

    private fun newToken(): String {
        val request = Request.Builder().url(CommentoUrls.newTokenUrl()).build()
        HttpClientProvider.getClient().newCall(request).execute().use {
            // A commenter token comes straight from the server's new-token endpoint over plain
            // HTTP, outside the client under test.
            return JsonUtils.parse(it.body!!.string()).jsonObject.getValue("commenterToken").jsonPrimitive.content
        }
    }

    /**
     * Parent "root" posts a top-level comment; the result is the new comment's hex, or null when
     * the server refuses.
     */
    private fun post(token: String, text: String, parent: String = "root") = client.postComment(token, page, text, parent)?.commentHex

    @Test
    fun postsAndListsSubTrees() {
        val guest = newToken()
        val first = post(guest, "first")!!
        val reply = post(guest, "reply", first)!!
        val all = client.subTreeCommentList(guest, page, "root", domain)!!
        // Listing from "root" returns the whole tree, parent before reply.
        assertEquals(listOf(first, reply), all.comments.map { it.commentHex })
        // The host in the answer is the domain that was passed in.
        assertEquals(domain, all.host)
        // "de" comes from the de_DE locale set in setUp.
        assertEquals("de", all.comments[0].language)
        // Both comments share one author, so the commenters map has exactly that one key.
        assertEquals(setOf(all.comments[0].commenterHex), all.commenters.keys)
        // Listing from the first comment returns only what is below it, not the comment itself.
        assertEquals(listOf("reply"), client.subTreeCommentList(guest, page, first, null)!!.comments.map { it.text })
        // Mistakes the server answers with 4xx: an unknown parent, an unknown token.
        assertNull(client.subTreeCommentList(guest, page, "nohex", null))
        assertNull(post("bad-token", "text"))
    }

    @Test
    fun postThrowsWithoutLocale() {
        // With no locale set, postComment throws IllegalStateException before it answers.
        LocaleSettings.setLocale(null)
        try {
            client.postComment(newToken(), page, "text", "root")
            // This is reached only if the post returns; AssertionError is not caught by the
            // IllegalStateException handler, so the test fails.
            throw AssertionError("posted without a locale")
        } catch (e: IllegalStateException) {
        }
    }

    @Test
    fun fetchesSelfAndContext() {
        val guest = newToken()
        val self = client.fetchSelf(guest)!!.commenter!!
        assertEquals(false, self.isModerator)
        // The moderator token given to the server is reported as a moderator; a new guest token is
        // not.
        assertTrue(client.fetchSelf(moderator)!!.commenter!!.isModerator)
        assertNull(client.fetchSelf("bad-token"))

        val first = post(guest, "first")!!
        val reply = post(guest, "reply", first)!!
        // The context of a reply gives the page path and the chain of comments from the top
        // comment down to the reply.
        val context = client.requestContext(reply, domain)!!
        assertEquals(page, context.path)
        assertEquals(listOf(first, reply), context.comments.map { it.commentHex })
        assertNull(client.requestContext("nohex", domain))
    }

    @Test
    fun deletesOwnCommentsOnly() {
        val author = newToken()
        val first = post(author, "first")!!
        post(author, "reply", first)
        // A different commenter's token cannot delete the comment and gets null.
        assertNull(client.deleteComment(newToken(), first, null))
        assertTrue(client.deleteComment(author, first, null)!!.success)
        // Deleting the top comment also removes its reply, so the tree is left empty.
        assertTrue(client.subTreeCommentList(author, page, "root", null)!!.comments.isEmpty())
        // A second delete of the same comment gets null.
        assertNull(client.deleteComment(author, first, null))
    }

    @Test
    fun moderatorBansAndUnbans() {
        val guest = newToken()
        val guestHex = client.fetchSelf(guest)!!.commenter!!.commenterHex
        val comment = post(guest, "spam")!!
        // A guest can neither ban nor read the ban list; both get null.
        assertNull(client.banCommenter(guest, guestHex, comment, null))
        assertNull(client.banUserList(guest))

        assertTrue(client.banCommenter(moderator, guestHex, comment, null)!!.success)
        // Once banned, the guest's new posts are refused.
        assertNull(post(guest, "more spam"))
        val banned = client.banUserList(moderator)!!.commenters.single()
        // The ban list records both who was banned and the comment it was for.
        assertEquals(guestHex to comment, banned.commenterHex to banned.commentHex)

        assertNull(client.unblockCommenter(guest, guestHex))
        assertTrue(client.unblockCommenter(moderator, guestHex)!!.success)
        assertTrue(client.banUserList(moderator)!!.commenters.isEmpty())
        assertNotNull(post(guest, "sorry"))
        // Unblocking someone who is not banned gets null.
        assertNull(client.unblockCommenter(moderator, guestHex))
    }

    @Test
    fun newDomainBecomesCurrentUntilReset() {
        val default = client.serviceFor(null)
        val other = client.serviceFor("localhost:1")
        // Asking for a new domain makes its service current, so a later null returns it.
        assertSame(other, client.serviceFor(null))
        // The setUp domain maps to the default service without changing which service is current,
        // as the next line shows.
        assertSame(default, client.serviceFor(domain))
        assertSame(other, client.serviceFor(null))
        // initDefaultService makes the default service current again.
        client.initDefaultService()
        assertSame(default, client.serviceFor(null))
    }

    @Test
    fun unparsableAnswersGiveNull() {
        val bad = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        // Each request to this server takes the next body in order: "<html>" for the post and "{}"
        // for the list, so the order of the two calls below matters.
        val bodies = ArrayDeque(listOf("<html>", "{}"))
        bad.createContext("/") { exchange ->
            val bytes = bodies.removeFirst().toByteArray()
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        bad.start()
        try {
            val badDomain = "localhost:${bad.address.port}"
            // The token still comes from the real server; only the post goes to badDomain, and its
            // HTML reply gives null.
            assertNull(client.postComment(newToken(), page, "text", "root", badDomain))
            assertNull(client.subTreeCommentList("token", page, "root", badDomain))
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            bad.stop(0)
        }
    }
}
