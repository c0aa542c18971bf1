// Stand-in for the payment library's (paylib) backend URL provider; not served by any registry.
// Kotlin, so that the interface default of baseUrl(context) also has the DefaultImpls form that Java callers use.
package com.sdkit.paylib.paylibpayment.api.config

import com.sdkit.paylib.paylibpayment.api.domain.entity.PaylibContext

interface BackendUrlProvider {
    fun getBaseUrl(): String?

    /** The default ignores the context and answers the provider's base URL. */
    fun baseUrl(context: PaylibContext): String? = getBaseUrl()
}
