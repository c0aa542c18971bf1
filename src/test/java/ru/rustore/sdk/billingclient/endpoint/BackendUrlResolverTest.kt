/*
 * Checks which base URL the resolver returns. In config mode it reads the stored config, and in
 * session mode the session. With neither set, both modes fall back to one default. The mode,
 * config store and session holder come from the shared dependency container, so reset() restores
 * config mode and clears the config and session after each test.
 */
package ru.rustore.sdk.billingclient.endpoint

import com.sdkit.paylib.paylibpayment.api.domain.entity.PaylibContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import ru.rustore.sdk.billingclient.di.DependencyContainer
import ru.rustore.sdk.billingclient.mapping.EnvironmentMode
import ru.rustore.sdk.billingclient.model.ConfigEntry
import ru.rustore.sdk.billingclient.model.EndpointSettings

class BackendUrlResolverTest {
    /**
     * These are the container's shared objects, so what a test writes here is what a newly built
     * resolver reads.
     */
    private val container = DependencyContainer.instance.value
    private val mode = container.environmentMode.value
    private val configStore = container.configStore.value
    private val sessionHolder = container.sessionProvider.value.sessionHolder

    @After
    fun reset() {
        mode.type = EnvironmentMode.Type.CONFIG
        configStore.config = null
        sessionHolder.setSession(null)
    }

    @Test
    fun configModeReadsTheStoredConfig() {
        configStore.config = ConfigEntry("https://config/")
        sessionHolder.setSession(EndpointSettings("https://session/"))

        // The resolver is built after the settings. getBaseUrl() and baseUrl() must agree.
        val resolver = BackendUrlResolver()

        assertEquals("https://config/", resolver.getBaseUrl())
        assertEquals("https://config/", resolver.baseUrl(PaylibContext()))
    }

    @Test
    fun sessionModeReadsTheSession() {
        mode.type = EnvironmentMode.Type.SESSION
        configStore.config = ConfigEntry("https://config/")
        sessionHolder.setSession(EndpointSettings("https://session/"))

        assertEquals("https://session/", BackendUrlResolver().getBaseUrl())
    }

    @Test
    fun noConfigOrSessionGivesTheDefault() {
        val default = "https://smartpay.ecom.sberbank.ru:8443/rustore/mobile/"
        // The same default is expected in both modes while the config and session are null, as
        // reset() leaves them.
        assertEquals(default, BackendUrlResolver().getBaseUrl())
        mode.type = EnvironmentMode.Type.SESSION
        assertEquals(default, BackendUrlResolver().getBaseUrl())
    }
}
