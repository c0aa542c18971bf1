package rs.core.net

import okhttp3.Dns
import okhttp3.OkHttpClient
import java.net.InetAddress

/**
 * The one OkHttp client the app shares. Names under "localhost" (such as "commento.localhost")
 * resolve to this machine's loopback address, as the name rules reserve them for it; the system
 * resolver does not always know them.
 */
object HttpClientProvider {
    private val sharedClient: OkHttpClient by lazy {
        OkHttpClient.Builder().dns(LocalhostDns).build()
    }

    fun getClient(): OkHttpClient = sharedClient

    private object LocalhostDns : Dns {
        override fun lookup(hostname: String): List<InetAddress> {
            val name = hostname.lowercase()
            if (name == "localhost" || name.endsWith(".localhost")) {
                return listOf(InetAddress.getLoopbackAddress())
            }
            return Dns.SYSTEM.lookup(hostname)
        }
    }
}
