package rs.core.service

import rs.core.p

/** Analytics events: printed; nothing is sent anywhere. */
object Analytics {
    fun logEvent(name: String, params: Map<String, String>?) {
        p("Analytics: $name" + (params?.let { ", $it" } ?: ""))
    }
}
