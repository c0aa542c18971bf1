package rs.core.net

import java.net.NetworkInterface

object NetworkMonitor {
    /**
     * True when some network interface other than loopback is up.
     */
    fun isConnected(): Boolean {
        val interfaces = NetworkInterface.getNetworkInterfaces() ?: return false
        return interfaces.asSequence().any { it.isUp && !it.isLoopback }
    }
}
