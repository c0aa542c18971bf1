package yo.core.server

import yo.core.CoreContext

/**
 * Scheme and domain of the app's servers. The scheme is the system property "yo.server.scheme",
 * else the environment variable YO_SERVER_SCHEME, else "http://"; it includes "://".
 */
object ServerConfig {
    private const val DEFAULT_SCHEME = "http://"

    fun getScheme(): String = System.getProperty("yo.server.scheme") ?: System.getenv("YO_SERVER_SCHEME") ?: DEFAULT_SCHEME

    fun getDefaultHost(): String? = CoreContext.instance.getDomain()

    /**
     * A null host gives the core context's domain.
     */
    fun resolveDomain(host: String?): String = host ?: CoreContext.instance.getDomain()
}
