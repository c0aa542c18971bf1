/*
 * Builds the comment API and landscape site URLs from a host that can be overridden. Every API URL
 * goes through buildApiUrl, so the host, resolved into a domain by ServerConfig, decides which
 * server each endpoint points at. Changing host affects only URLs built afterwards.
 */
package yo.landcape.ui.mp.comments.server

import yo.core.CoreContext
import yo.core.server.ServerConfig

@Suppress("MemberVisibilityCanBePrivate")
object CommentoUrls {
    /**
     * Null means no override, so host reads ServerConfig's default host, and assigning null to
     * host brings the default back.
     */
    private var hostOverride: String? = null
    private const val ORIGIN_HEADER = "Origin"
    private const val JSON_MEDIA_TYPE = "application/json"

    // Falls back to the default server host while no override is set
    var host: String?
        get() = hostOverride ?: ServerConfig.getDefaultHost()
        set(value) {
            hostOverride = value
        }

    fun apiBaseUrl(): String = buildApiUrl(ServerConfig.resolveDomain(host))

    fun buildApiUrl(domain: String): String = ServerConfig.getScheme() + "commento." + domain + "/api/"
    fun landscapeHost(): String = ServerConfig.getScheme() + "landscape." + CoreContext.instance.getDomain()

    fun landscapePath(shortLandscapeId: String): String = "/l/" + shortLandscapeId

    private fun googleCallbackUrl(): String = apiBaseUrl() + "oauth/yowindow/callback"
    private fun huaweiCallbackUrl(): String = apiBaseUrl() + "oauth/yowindow/huawei_callback"

    fun googleLoginUrl(commenterToken: String, googleAccessToken: String): String = "${googleCallbackUrl()}?commenterToken=$commenterToken&googleAccessToken=$googleAccessToken"
    fun huaweiLoginUrl(commenterToken: String, huaweiIdToken: String): String = "${huaweiCallbackUrl()}?commenterToken=$commenterToken&idToken=$huaweiIdToken"

    fun selfUrl(): String = apiBaseUrl() + "commenter/self"
    fun updateNameUrl(): String = apiBaseUrl() + "commenter/update-name"
    fun rootListUrl(): String = apiBaseUrl() + "comment/rootlist"
    fun newTokenUrl(): String = apiBaseUrl() + "commenter/token/new"

    /**
     * Maps the Origin header to the landscape site root built from the scheme and CoreContext's
     * domain.
     */
    fun originHeaders(): Map<String, String> = mutableMapOf(ORIGIN_HEADER to landscapeHost())

    fun banCommenterUrl(domain: String?): String {
        // An explicit domain wins over the configured host, and only a null domain falls back to
        // resolving host.
        val apiBase = buildApiUrl(domain ?: ServerConfig.resolveDomain(host))
        return "${apiBase}commenter/ban"
    }

    fun unbanCommenterUrl(): String = apiBaseUrl() + "commenter/unban"
    fun bannedListUrl(): String = apiBaseUrl() + "commenter/banned"
}
